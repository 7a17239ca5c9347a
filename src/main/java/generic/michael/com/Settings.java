/*
 * Keeps one int per named record store, written as decimal text in record 1.
 */
package generic.michael.com;

import javax.microedition.rms.RecordStore;

public class Settings {

    private String name;

    public Settings(String name) {
        this.name = name;
    }

    /**
     * Opens or creates the store; an empty store, unparsable text or any failure gives
     * defaultValue.
     */
    public int load(int defaultValue) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                if (store.getNumRecords() > 0) {
                    return Integer.parseInt(new String(store.getRecord(1)));
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public void save(int value) {
        // E.g. 0 becomes the single byte for '0'; once record 1 exists it is overwritten, so
        // repeated saves keep one record.
        byte[] data = String.valueOf(value).getBytes();
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
