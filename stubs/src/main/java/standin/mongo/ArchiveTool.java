package standin.mongo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

/**
 * STAND-IN for MongoDB's mongodump and mongorestore, which stubs/DBService/bin64/mongodump.exe and
 * mongorestore.exe run. It logs in with the driver and writes, or reads back, an archive with one
 * line of canonical extended JSON per collection: {"collection": name, "documents": [...]}.
 *
 * ArchiveTool dump|restore -h HOST --port PORT -u USER -p PASSWORD -d DB --archive=FILE [--gzip]
 * [--authenticationDatabase DB] [--drop] [--numInsertionWorkersPerCollection N]
 * [--maintainInsertionOrder]
 *
 * Exits with 1 on any failure.
 */
public class ArchiveTool {

	public static void main(String[] args) {
		try {
			run(args);
		} catch (Exception e) {
			System.err.println("Failed: " + e);
			System.exit(1);
		}
	}

	private static void run(String[] args) throws Exception {
		Map<String, String> options = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			if (args[i].startsWith("--archive=")) {
				options.put("--archive", args[i].substring("--archive=".length()));
			} else if (List.of("-h", "--port", "-u", "-p", "-d", "--authenticationDatabase",
					"--numInsertionWorkersPerCollection").contains(args[i])) {
				options.put(args[i], args[++i]);
			} else {
				options.put(args[i], "");
			}
		}
		String uri = "mongodb://" + URLEncoder.encode(options.get("-u"), StandardCharsets.UTF_8) + ":"
				+ URLEncoder.encode(options.get("-p"), StandardCharsets.UTF_8) + "@" + options.get("-h") + ":"
				+ options.get("--port") + "/?serverSelectionTimeoutMS=5000&authSource="
				+ options.getOrDefault("--authenticationDatabase", "admin");
		Path archive = Path.of(options.get("--archive"));
		boolean gzip = options.containsKey("--gzip");
		try (MongoClient client = MongoClients.create(uri)) {
			MongoDatabase database = client.getDatabase(options.get("-d"));
			if ("dump".equals(args[0])) {
				dump(database, archive, gzip);
			} else {
				restore(database, archive, gzip, options.containsKey("--drop"));
			}
		}
	}

	private static void dump(MongoDatabase database, Path archive, boolean gzip) throws Exception {
		// asked before the archive is opened, so a refused login leaves no archive behind
		List<String> names = database.listCollectionNames().into(new ArrayList<>());
		JsonWriterSettings canonical = JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build();
		try (OutputStream file = Files.newOutputStream(archive);
				Writer out = new OutputStreamWriter(gzip ? new GZIPOutputStream(file) : file, StandardCharsets.UTF_8)) {
			for (String name : names) {
				List<Document> documents = database.getCollection(name).find().into(new ArrayList<>());
				out.write(new Document("collection", name).append("documents", documents).toJson(canonical));
				out.write('\n');
				System.out.println("done dumping " + database.getName() + "." + name + " (" + documents.size()
						+ " documents)");
			}
		}
	}

	/** Puts the collections back in the archive's order, each document in its order. */
	private static void restore(MongoDatabase database, Path archive, boolean gzip, boolean drop) throws Exception {
		try (InputStream file = Files.newInputStream(archive);
				BufferedReader in = new BufferedReader(
						new InputStreamReader(gzip ? new GZIPInputStream(file) : file, StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				Document entry = Document.parse(line);
				String name = entry.getString("collection");
				List<Document> documents = entry.getList("documents", Document.class);
				if (drop) {
					database.getCollection(name).drop();
				}
				if (documents.isEmpty()) {
					if (!database.listCollectionNames().into(new ArrayList<>()).contains(name)) {
						database.createCollection(name);
					}
				} else {
					database.getCollection(name).insertMany(documents);
				}
				System.out.println("restored " + database.getName() + "." + name + " (" + documents.size()
						+ " documents)");
			}
		}
	}
}
