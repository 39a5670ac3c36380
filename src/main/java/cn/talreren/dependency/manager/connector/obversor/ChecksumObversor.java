package cn.talreren.dependency.manager.connector.obversor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests the bytes of a transfer as they are shown, with the named algorithm such as "SHA-1".
 */
public class ChecksumObversor implements TransferListener {

  private final MessageDigest digest;

  private String checksum;

  public ChecksumObversor( String algorithm ) {
    try {
      this.digest = MessageDigest.getInstance( algorithm );
    }
    catch ( NoSuchAlgorithmException e ) {
      // An unknown algorithm fails here, at construction, rather than during a transfer.
      throw new IllegalArgumentException( algorithm + " not supported", e );
    }
  }

  @Override
  public void transferInitiated() {
  }

  @Override
  public void transferStarted() {
    // Reset at each start so a reused observer digests only the current transfer; the old checksum
    // is cleared until this one completes.
    digest.reset();
    checksum = null;
  }

  @Override
  public void transferProgress( byte[] buffer, int length ) {
    digest.update( buffer, 0, length );
  }

  @Override
  public void transferCompleted() {
    StringBuilder hex = new StringBuilder();
    // digest() also resets the MessageDigest.
    for ( byte b : digest.digest() ) {
      // The mask gives an int from 0 to 255, so each byte is exactly two digits: -1 becomes "ff".
      hex.append( String.format( "%02x", b & 0xff ) );
    }
    checksum = hex.toString();
  }

  @Override
  public void transferError() {
  }

  /**
   * The lowercase hex digest of the last completed transfer, or null before one completes.
   */
  public String getChecksum() {
    return checksum;
  }

}
