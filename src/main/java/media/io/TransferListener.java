package media.io;

/** Told when a source starts reading, of each read's byte count, and when it is closed. */
public interface TransferListener {
  void onTransferStart();

  void onBytesTransferred(int bytesTransferred);

  void onTransferEnd();
}
