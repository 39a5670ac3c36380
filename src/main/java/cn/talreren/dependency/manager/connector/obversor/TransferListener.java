/*
 * Callbacks for a transfer's lifecycle: initiation, start, byte progress, completion or error.
 */
package cn.talreren.dependency.manager.connector.obversor;

public interface TransferListener {
  void transferInitiated();

  void transferStarted();


  void transferProgress( byte[] buffer, int length );

  void transferCompleted();

  void transferError();
}
