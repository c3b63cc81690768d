package com.alnotro.mongodb;

import java.util.List;
import java.util.Map;

import org.bson.BsonReader;
import org.bson.BsonType;
import org.bson.BsonValue;
import org.bson.BsonWriter;
import org.bson.Document;
import org.bson.codecs.BsonTypeClassMap;
import org.bson.codecs.Codec;
import org.bson.codecs.CollectibleCodec;
import org.bson.codecs.CollectionCodecProvider;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.configuration.CodecProvider;
import org.bson.codecs.configuration.CodecRegistries;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.json.JsonReader;

import com.mongodb.MongoClientSettings;

/**
 * Document of the srdm database. Every document that is parsed or read back from the server,
 * nested ones included, is a DBDocument, and its string form is its JSON.
 */
public class DBDocument extends Document {

	private static final long serialVersionUID = 1L;

	/**
	 * Decodes every embedded document, also inside arrays, as a DBDocument.
	 */
	private static final BsonTypeClassMap TYPES = new BsonTypeClassMap(Map.of(BsonType.DOCUMENT, DBDocument.class));

	private static final CodecProvider LISTS = new CollectionCodecProvider(TYPES);

	static final CodecRegistry CODEC_REGISTRY = CodecRegistries.fromRegistries(
			CodecRegistries.fromProviders(new CodecProvider() {
				@SuppressWarnings("unchecked")
				@Override
				public <T> Codec<T> get(Class<T> clazz, CodecRegistry registry) {
					if (clazz == DBDocument.class) {
						return (Codec<T>) new DBDocumentCodec(registry);
					}
					// the class that arrays are decoded as
					return clazz == List.class ? LISTS.get(clazz, registry) : null;
				}
			}),
			MongoClientSettings.getDefaultCodecRegistry());

	public DBDocument() {
		super();
	}

	public DBDocument(String key, Object value) {
		super(key, value);
	}

	public DBDocument(Map<String, Object> map) {
		super(map);
	}

	public static DBDocument parse(String json) {
		return CODEC_REGISTRY.get(DBDocument.class).decode(new JsonReader(json), DecoderContext.builder().build());
	}

	@Override
	public String toString() {
		return toJson();
	}

	/**
	 * The driver's document codec, with the result and its embedded documents as DBDocument. It
	 * gives an inserted document its generated _id.
	 */
	private static class DBDocumentCodec implements CollectibleCodec<DBDocument> {

		private final DocumentCodec codec;

		DBDocumentCodec(CodecRegistry registry) {
			codec = new DocumentCodec(registry, TYPES);
		}

		@Override
		public void encode(BsonWriter writer, DBDocument value, EncoderContext encoderContext) {
			codec.encode(writer, value, encoderContext);
		}

		@Override
		public DBDocument decode(BsonReader reader, DecoderContext decoderContext) {
			return new DBDocument(codec.decode(reader, decoderContext));
		}

		@Override
		public Class<DBDocument> getEncoderClass() {
			return DBDocument.class;
		}

		@Override
		public DBDocument generateIdIfAbsentFromDocument(DBDocument document) {
			codec.generateIdIfAbsentFromDocument(document);
			return document;
		}

		@Override
		public boolean documentHasId(DBDocument document) {
			return codec.documentHasId(document);
		}

		@Override
		public BsonValue getDocumentId(DBDocument document) {
			return codec.getDocumentId(document);
		}
	}
}
