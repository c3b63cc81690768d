package standin.mongo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.ServerVersion;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * STAND-IN for a MongoDB server, for runs and tests on this machine. The work is done by
 * mongo-java-server's memory backend (server version 5.0); this adds what the library needs and
 * that backend lacks: SCRAM-SHA-256 authentication of the one user given on the command line,
 * compact, logRotate, totalIndexSize in collStats and a log file with a line per command.
 *
 * java -jar mongodb-standin-1.0.0-all.jar --port 27017 --user U --password P [--logpath FILE]
 */
public class StandInServer extends MemoryBackend {

	/** What a connection may run before it has authenticated. */
	private static final Set<String> OPEN_COMMANDS = Set.of("ismaster", "hello", "buildinfo", "ping", "saslstart",
			"saslcontinue", "whatsmyuri", "endsessions");

	private final String user;
	private final String password;
	private final Path logPath;
	private final Set<Channel> authenticated = ConcurrentHashMap.newKeySet();
	private final Map<Channel, Scram> conversations = new ConcurrentHashMap<>();

	public StandInServer(String user, String password, Path logPath) {
		this.user = user;
		this.password = password;
		this.logPath = logPath;
		version(ServerVersion.MONGO_5_0);
	}

	/** Listens on localhost only. */
	public static MongoServer start(int port, String user, String password, Path logPath) {
		MongoServer server = new MongoServer(new StandInServer(user, password, logPath));
		server.bind("localhost", port);
		return server;
	}

	public static void main(String[] args) {
		Map<String, String> options = new ConcurrentHashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.put(args[i], args[i + 1]);
		}
		String logpath = options.get("--logpath");
		int port = Integer.parseInt(options.getOrDefault("--port", "27017"));
		start(port, options.get("--user"), options.get("--password"), logpath == null ? null : Path.of(logpath));
		System.out.println("waiting for connections on localhost:" + port);
	}

	@Override
	public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
		// Every command is logged before any authentication check, whereas mongod by default logs
		// only slow operations.
		writeLog(databaseName + " " + command);
		String name = command.toLowerCase();
		if (name.equals("saslstart")) {
			if (!"SCRAM-SHA-256".equals(query.get("mechanism"))) {
				throw new MongoServerError(334, "MechanismUnavailable", "Received authentication for mechanism "
						+ query.get("mechanism") + " which is not enabled");
			}
			Scram scram = new Scram(user, password);
			conversations.put(channel, scram);
			return saslReply(scram.serverFirst(payload(query)), false);
		} else if (name.equals("saslcontinue")) {
			Scram scram = conversations.remove(channel);
			if (scram == null) {
				throw new MongoServerError(17, "ProtocolError", "No SASL session state found");
			}
			byte[] serverFinal = scram.serverFinal(payload(query));
			authenticated.add(channel);
			return saslReply(serverFinal, true);
		} else if (!OPEN_COMMANDS.contains(name) && !authenticated.contains(channel)) {
			throw new MongoServerError(13, "Unauthorized", "command " + command + " requires authentication");
		} else if (name.equals("compact")) {
			String collectionName = query.get(command).toString();
			if (resolveDatabase(databaseName).resolveCollection(collectionName, false) == null) {
				throw new MongoServerError(26, "NamespaceNotFound", "collection does not exist");
			}
			// nothing to reclaim in memory
			return new Document("bytesFreed", 0).append("ok", 1.0);
		} else if (name.equals("logrotate")) {
			rotateLog();
			return new Document("ok", 1.0);
		}
		Document response = super.handleCommand(channel, databaseName, command, query);
		// The stub adds saslSupportedMechs to every isMaster reply. MongoDB returns it only when
		// the request names a user in saslSupportedMechs, and hello replies never get it here.
		if (name.equals("ismaster")) {
			response.put("saslSupportedMechs", List.of("SCRAM-SHA-256"));
		} else if (name.equals("collstats") && response.get("indexSize") instanceof Document) {
			long total = 0;
			for (Object size : ((Document) response.get("indexSize")).values()) {
				total += ((Number) size).longValue();
			}
			response.put("totalIndexSize", total);
		}
		return response;
	}

	@Override
	public void handleClose(Channel channel) {
		authenticated.remove(channel);
		conversations.remove(channel);
		super.handleClose(channel);
	}

	private static byte[] payload(Document query) {
		return ((BinData) query.get("payload")).getData();
	}

	private static Document saslReply(byte[] payload, boolean done) {
		return new Document("conversationId", 1).append("done", done).append("payload", new BinData(payload))
				.append("ok", 1.0);
	}

	private synchronized void writeLog(String line) {
		if (logPath == null) {
			return;
		}
		try {
			Files.createDirectories(logPath.toAbsolutePath().getParent());
			try (Writer out = Files.newBufferedWriter(logPath, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
					StandardOpenOption.APPEND)) {
				out.write(LocalDateTime.now() + " " + line + System.lineSeparator());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Renames the log file with a timestamp suffix; the next line starts a new one. */
	private synchronized void rotateLog() {
		if (logPath == null || !Files.exists(logPath)) {
			return;
		}
		String suffix = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH-mm-ss.SSS"));
		try {
			Files.move(logPath, logPath.resolveSibling(logPath.getFileName() + "." + suffix),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		writeLog("log rotated");
	}
}
