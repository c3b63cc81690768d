/*
 * Stores two device documents in the exampleDevices collection through DBOperationsImpl. It then
 * prints each one read back as JSON, without _id and sorted by name, and prints how many documents
 * the collection holds.
 */
import com.alnotro.mongodb.DBDocument;
import com.alnotro.mongodb.serviceImpl.DBOperationsImpl;

import java.util.Map;

/**
 * A caller's part: store two devices, read them back and count them.
 */
public class InsertAndRead {

	public static void main(String[] args) {
		DBOperationsImpl db = new DBOperationsImpl();
		db.insertIntoDB(Map.of("exampleDevices", DBDocument.parse("{\"name\": \"printer-1\", \"pages\": 120}")));
		db.insertIntoDB(Map.of("exampleDevices", DBDocument.parse("{\"name\": \"printer-2\", \"pages\": 80}")));
		for (String device : db.readFromDB("exampleDevices", 0, 0, new DBDocument(), new DBDocument("_id", 0),
				new DBDocument("name", 1))) {
			System.out.println(device);
		}
		System.out.println("stored: " + db.getTotalCount("exampleDevices", new DBDocument()));
	}
}
