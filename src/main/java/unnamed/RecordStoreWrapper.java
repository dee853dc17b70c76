/*
 * Wraps one MIDP record store, opened by name and created when absent, and offers reading,
 * overwriting and appending whole byte records. Every RecordStoreException is caught and
 * discarded. Callers can detect failure only through return values: null from a read and 0 from an
 * add, which RMS never issues as a record id.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordStoreWrapper {
   private RecordStore rs;
   private String name;

   // Failures are swallowed; the store stays null if it could not be opened.
   public RecordStoreWrapper(String name) {
      try {
         this.name = name;
         this.rs = RecordStore.openRecordStore(this.name, true);
      } catch (RecordStoreFullException e) {
      } catch (RecordStoreException e) {
      }

   }

   /**
    * Returns the stored bytes for the id, or null when the read throws, for example for an id that
    * was never added.
    */
   public final byte[] readRecord(int recordId) {
      byte[] data = null;

      try {
         data = this.rs.getRecord(recordId);
      } catch (RecordStoreFullException e) {
      } catch (RecordStoreException e) {
      }

      return data;
   }

   // The offset argument is ignored; data is always written from index 0.
   public final void writeRecord(int recordId, byte[] data, int offset, int length) {
      try {
         this.rs.setRecord(recordId, data, 0, length);
      } catch (RecordStoreFullException e) {
      } catch (RecordStoreException e) {
      }

   }

   // The offset argument is ignored; data is always added from index 0.
   public final int addRecord(byte[] data, int offset, int length) {
      int recordId = 0;

      try {
         recordId = this.rs.addRecord(data, 0, length);
      } catch (RecordStoreFullException e) {
      } catch (RecordStoreException e) {
      }

      return recordId;
   }
}
