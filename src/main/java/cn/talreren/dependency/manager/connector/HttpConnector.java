/*
 * Downloads a URL over HTTP with a supplied Apache HttpClient and streams the body into a target
 * file in bufferSize chunks. get fires a started event, then one progress event per chunk read,
 * then a completed event, to the listeners held in a plain list; reset swaps in an empty list. Any
 * failure surfaces as an LODependencyException, and the streams and the response are closed in
 * finally.
 */
package cn.talreren.dependency.manager.connector;

import cn.talreren.dependency.exception.LODependencyException;
import cn.talreren.dependency.manager.connector.obversor.TransferListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpConnector implements Connector {

    private static Logger logger = LoggerFactory.getLogger(HttpConnector.class);

    /**
     * Supplied by the caller and never closed here; each get closes only its own response.
     */
    private CloseableHttpClient httpClient;
    private List<TransferListener> listenerList;
    private int bufferSize;

    public HttpConnector(CloseableHttpClient httpClient, int bufferSize) {
        this.httpClient = httpClient;
        this.bufferSize = bufferSize;
        listenerList = new ArrayList<TransferListener>();
    }

    @Override
    public void reset() {
        // Replaces the list rather than clearing it, which drops every registered listener.
        this.listenerList = new ArrayList<TransferListener>();
    }

    private void fireTransferStarted() {
        for (TransferListener listener : listenerList) {
            listener.transferStarted();
        }
    }

    /**
     * Listeners receive the shared read buffer. Its bytes past len are stale, and the next read
     * overwrites its contents, so a listener that keeps data must copy the first len bytes.
     */
    private void fireTransferProgress(byte[] data, int len) {
        for (TransferListener listener : listenerList) {
            listener.transferProgress(data, len);
        }
    }

    private void fireTransferCompleted() {
        for (TransferListener listener : listenerList) {
            listener.transferCompleted();
        }
    }

    @Override
    public void addListener(TransferListener listener) {
        listenerList.add(listener);
    }

    @Override
    public void removeListener(TransferListener listener) {
        listenerList.remove(listener);
    }


    @Override
    public File get(String sourceURL, File targetFile) throws LODependencyException {
        HttpGet httpget = new HttpGet(sourceURL);
        logger.debug("geting " + sourceURL);
        CloseableHttpResponse response = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            // The started event fires before the request, so a failed download still signals a
            // start but never a completion.
            fireTransferStarted();
            response = httpClient.execute(httpget);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 is accepted. For example, a 404 or a 206 throws before the target file is
            // opened, leaving any existing file untouched.
            if (statusCode != HttpStatus.SC_OK) {
                throw new LODependencyException("!!get url:" + sourceURL + " failed, resp code is " + statusCode + "!!");
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                is = entity.getContent();
                File parentFile = targetFile.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // Opening the stream truncates an existing target file; a failure during copying
                // leaves a partial file on disk.
                os = new FileOutputStream(targetFile);
                byte[] buffer = new byte[bufferSize];
                int ch = 0;
                while ((ch = is.read(buffer)) != -1) {
                    os.write(buffer, 0, ch);
                    fireTransferProgress(buffer, ch);
                }
                os.flush();
                fireTransferCompleted();
            } else {
                throw new LODependencyException("httpEntity is null");
            }
        } catch (Exception e) {
            if (e instanceof LODependencyException) {
                throw (LODependencyException) e;
            } else {//network or permission problem
                throw new LODependencyException(e);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    logger.warn("!!http content close error!!", e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    logger.warn("!!" + targetFile.getName() + " close error!!", e);
                }
            }
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    logger.warn("!!response close error!!", e);
                }
            }
        }
        return targetFile;
    }


}
