/*
 * Abstraction for downloading a source URL into a local file and returning that file, with
 * listeners that can observe the transfer.
 */
package cn.talreren.dependency.manager.connector;

import cn.talreren.dependency.exception.LODependencyException;
import cn.talreren.dependency.manager.connector.obversor.TransferListener;

import java.io.File;

/**
 * abstract connector
 */
public interface Connector {


    /**
     * http://repo.example/somePlace
     */
    File get(String sourceURL, File targetFile) throws LODependencyException;


    void addListener(TransferListener listener);

    void removeListener(TransferListener listener);

    void reset();
}
