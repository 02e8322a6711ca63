/*
 * Wraps one MIDP record store, opened by name and created if absent when the object is built. The
 * write and enumerate methods are synchronized on this wrapper, so they do not run together on it;
 * getRecord is not. closeOrDeleteEmpty ends its use.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage {
  public RecordStore store = null;
  
  public RecordStorage(String name) throws RecordStoreException {
    this.store = openStore(name);
  }
  
  private static RecordStore openStore(String name) throws RecordStoreException {
    return RecordStore.openRecordStore(name, true);
  }
  
  /**
   * The name is read before closing, since a closed store can no longer report it; a store with no
   * records is then deleted.
   */
  public final void closeOrDeleteEmpty() throws RecordStoreNotOpenException, RecordStoreException {
    if (this.store.getNumRecords() == 0) {
      String name = this.store.getName();
      this.store.closeRecordStore();
      RecordStore.deleteRecordStore(name);
    } else {
      this.store.closeRecordStore();
    } 
  }
  
  public final byte[] getRecord(int id) throws RecordStoreException {
    return this.store.getRecord(id);
  }
  
  public final synchronized void setRecord(int id, byte[] data) throws RecordStoreException {
    this.store.setRecord(id, data, 0, data.length);
  }
  
  public final synchronized int addRecord(byte[] data) throws RecordStoreException {
    return this.store.addRecord(data, 0, data.length);
  }
  
  public final synchronized void deleteRecord(int id) throws RecordStoreException {
    this.store.deleteRecord(id);
  }
  
  public final synchronized RecordEnumeration enumerateRecords() throws RecordStoreNotOpenException {
    // No filter, no comparator, and no tracking of later changes.
    return this.store.enumerateRecords(null, null, false);
  }
  
  public final void addListener(RecordListener listener) {
    if (this.store != null)
      this.store.addRecordListener(listener); 
  }
}
