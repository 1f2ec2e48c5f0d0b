/*
 * Keeps one settings string as record 1 of a MIDP record store and caches it in a static field.
 * openStore either seeds an empty store with a default string or reads record 1 into settings, but
 * only until a load has succeeded. loadConfig opens and closes the store around that read.
 * saveConfig overwrites record 1, opening and closing the store itself when none is open.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class ConfigStore {
    static RecordStore rs;
    /**
     * Set after the first successful openStore; after that, loads return the cached settings
     * without reading the store.
     */
    static boolean existRecord = false;
    static String settings;

    private ConfigStore() {}

    private static void createSampleRecord() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            byte[] recData;
            try {
                dos.writeUTF("A@0/B*0~C^0(D)0!E#0%F&0");
                recData = baos.toByteArray();
                dos.close();
            } catch(IOException e) {
                System.out.println(e);
                // Turning the IOException into a RecordStoreException lets the outer handler close
                // the store.
                throw new RecordStoreException();
            }
            // In an empty store this first record gets id 1, the id later read and overwritten.
            rs.addRecord(recData, 0, recData.length);
            // The sample is also what this first load returns.
            settings = "A@0/B*0~C^0(D)0!E#0%F&0";
        } catch(RecordStoreException e) {
            closeStore();
            System.out.println(e);
        }
    } 	
    	
    static void openStore() {
        try {
            rs = RecordStore.openRecordStore("Agency3", true);
	            if ( existRecord ) 
	                return;
	
	            if ( rs.getNumRecords() == 0 ) 
	                createSampleRecord();
	            else {
	                byte[] rec = rs.getRecord(1);
	                if ( rec != null ) {
	                    try {
	                        ByteArrayInputStream bais = new ByteArrayInputStream(rec);
	                        DataInputStream dis = new DataInputStream(bais);
	                        settings = dis.readUTF();
	                        dis.close();
	                        // An empty stored string is replaced by the default and written back
	                        // while rs is still open.
	                        if ( settings.equals("") ) {
	                        	
	                        	settings = "A@0/B*0~C^0(D)0!E#0%F&0";
	                            saveConfig(settings);
	                        }
	                    } catch(IOException ioe) {
	                	
	                    }
	                }
	                
	            }
            // Also reached after a caught IOException, so a failed read is not retried.
            existRecord = true;
        } catch(RecordStoreException e) {
            System.out.println(e);
        }
    }

    static void closeStore() {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch(RecordStoreException e) {}
            rs = null;
        }
    }

    static void saveConfig(String a) {
        try {
            byte[] recData;
            try {
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            DataOutputStream dos = new DataOutputStream(baos);
	            dos.writeUTF(a);
	            recData = baos.toByteArray();
	            dos.close();
            } catch(IOException e) {
                throw new RecordStoreException();
            }
            // With no open store, the write opens and closes one itself; an already open store
            // stays open.
            if( ConfigStore.rs == null ) {
                openStore();
                // A store that did not open fails the write like a failed setRecord.
                if( ConfigStore.rs == null )
                    throw new RecordStoreException();
                try {
                    ConfigStore.rs.setRecord(1, recData, 0, recData.length);
                } finally {
                    closeStore();
                }
            }
            else
                ConfigStore.rs.setRecord(1, recData, 0, recData.length);
        } catch(RecordStoreException e) {}
        // settings takes the new value even when the write failed.
        settings = a;
    }

    static String loadConfig() {
        if( !existRecord ) {
            openStore();
            closeStore();
        }
        return settings;
    }
}
