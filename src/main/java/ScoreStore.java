import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps five name/score pairs plus label and level as one UTF string in record 1 of the "Press5"
 * record store.
 */
final class ScoreStore {



    RecordStore store = null; 
    String savedData;            

	String[] names = {"A", "B", "C", "D", "E"};
	int[] scores = {0, 0, 0, 0, 0};


	//level muss integer sein
	int level;

	String label = "::::::";

    //laden der spielstaende
    ScoreStore() {
		
     	// loadData must run first because parse only reads savedData.
     	loadData();
     	parse();
    }

    //*****Ab hier wird das Username/Score-Array von A bis E geladen und verarbeitet***
// *****Anhand der Trennzeichen werden hier die einzelnen Elemente vom Array abgetrennt****

    private void loadData(){
           // Any failure, including a missing store, is swallowed, so savedData stays null and the
           // defaults stand.
           try {
        // oeffnen des Recordstore
				
		store = RecordStore.openRecordStore("Press5", true);

                // lesen der record aus dem Store
                 if( store != null && store.getNumRecords() != 0 ) {
					
				  // record 1 laden, wenn es existiert
				 byte[] record = store.getRecord(1);  
				  
		      	 // senden an Speicher
				 ByteArrayInputStream b = new ByteArrayInputStream(record);
               
				 // variable setzten
             	 DataInputStream is = new DataInputStream(b);

    		      	  // eigentliche Daten auslesen
				 savedData = is.readUTF();
				 
                // schliessen
                is.close();
               	b.close();
				
				
		      }
         } catch ( Exception e ) {
         } finally {
                // and cleanup, also for an empty store or a failed read
                try {
                	store.closeRecordStore();
                } catch ( Exception e ) {}
         }
    }

    //Zum Trennen der Name/Score Paare mithilfe der eingesetzten Trennzeichen.
    private void parse() {
		// An empty or never-loaded record leaves the default names, zero scores and label
		// unchanged.
		if (savedData!=null && !savedData.equals("") ) {
			try {

                        // String example = "A@0/B*0~..."

			names[0] = savedData.substring(0, savedData.indexOf('@'));
	
			// Each field sits between two different delimiter chars, so indexOf finds the first
			// occurrence; "A@12/B*..." gives scores[0] = 12. A missing delimiter or a non-numeric
			// score throws, and the catch keeps the fields already parsed plus the defaults for
			// the rest.
			scores[0] = Integer.parseInt(savedData.substring(savedData.indexOf('@') + 1, savedData.indexOf('/')));	
	
			names[1] = savedData.substring( savedData.indexOf('/') + 1, savedData.indexOf('*'));
	
			scores[1] = Integer.parseInt( savedData.substring(savedData.indexOf('*') + 1, savedData.indexOf('~')));
	
			names[2] = savedData.substring( savedData.indexOf('~') + 1, savedData.indexOf('^'));
	
			scores[2] = Integer.parseInt( savedData.substring(savedData.indexOf('^') + 1, savedData.indexOf('(')));
	
			names[3] = savedData.substring( savedData.indexOf('(') + 1, savedData.indexOf(')'));
	
			scores[3] = Integer.parseInt( savedData.substring(savedData.indexOf(')') + 1, savedData.indexOf('!')));	
	
			names[4] = savedData.substring( savedData.indexOf('!') + 1, savedData.indexOf('#'));   		   
	
			scores[4] = Integer.parseInt( savedData.substring(savedData.indexOf('#') + 1, savedData.indexOf('%')));
	
			label = savedData.substring( savedData.indexOf('%') + 1, savedData.indexOf('<'));
	
			// The value between '<' and '>' is read into level, the last field that save() writes;
			// a name containing any delimiter shifts every later index.
			this.level = Integer.parseInt( savedData.substring(savedData.indexOf('<') + 1, savedData.indexOf('>')));

			} catch (Exception e) {	}		
		}
	}

//**Username/Score-Daten in einen String-Array wird hier aneinander gereiht und im RecordStore gespeichert***

	 //speicherung der spielstaende
    public final void save() {
	try {    	  	
		// oeffne RecordStore
		store = RecordStore.openRecordStore("Press5", true);
		
	        try {

			 // und verpacke es
			 String stringToSave = names[0] + "@" + 
			       scores[0] + "/" + 
			       names[1] + "*" +
			       scores[1] + "~" +
			       names[2] + "^" +
			       scores[2] + "(" +
			       names[3] + ")" +
			       scores[3] + "!" +
			       names[4] + "#" +
			       scores[4] + "%" +
			       label + "<" +

			       level+">";
			 							
				//speichere in variable
			       ByteArrayOutputStream b = new ByteArrayOutputStream();  

	                DataOutputStream os = new DataOutputStream( b );
                
	                // writeUTF prefixes a two-byte length, matching readUTF in loadData.
	                os.writeUTF( stringToSave );
                
	                byte[] record = b.toByteArray();
                
	                //im store
	                if( store != null && store.getNumRecords() != 0 ) {
		            	// vorhandene ueberschreiben
			    store.setRecord( 1, record, 0, record.length );

	                }else{
		            	// neu anlegen
			    store.addRecord( record, 0, record.length );
	                }

	                // schliessen
	                os.close();
	                b.close();
			
	         } catch ( IOException e ) {
			// Turns the stream error into a RecordStoreException so the single outer catch drops
			// it.
			throw new RecordStoreException();
		} finally {
	                // und aufraeumen, auch wenn das Schreiben fehlschlaegt
	                store.closeRecordStore();
		}
	 
         } catch ( RecordStoreException e ) {}
    	  }

}
