/*
 * Checks the XML-to-JSON and JSON-to-XML transforms on record keys and values. Each test builds a
 * record, runs one new transform instance through the `run` helper, and compares the result with
 * the fixed XML and JSON texts. The asserted behaviour: the converted side's schema becomes null,
 * the other side is kept as the same object, and a value that fails to parse, or whose schema is
 * not text or bytes, leaves the record returned as the same instance.
 */
package com.ibm.kafka.connect.transforms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.kafka.connect.data.Schema;
import org.apache.kafka.connect.source.SourceRecord;
import org.apache.kafka.connect.transforms.Transformation;
import org.junit.jupiter.api.Test;

class TransformsTest {

	/**
	 * The XML and JSON constants describe the same data: the JSON is indented by four spaces with
	 * `": "` between name and value, and the number 2 stays a number.
	 */
	private static final String XML = "<a><b>2</b><c>x</c></a>";
	private static final String JSON = "{\"a\": {\n    \"b\": 2,\n    \"c\": \"x\"\n}}";

	// as a Connect worker runs a transform: configure, apply, close
	private static SourceRecord run(Transformation<SourceRecord> transform, SourceRecord record) {
		// An empty config map is enough for every transform tested here.
		transform.configure(Collections.emptyMap());
		SourceRecord result = transform.apply(record);
		transform.close();
		return result;
	}

	private static SourceRecord record(Schema keySchema, Object key, Schema valueSchema, Object value) {
		// Source partition and offset are null because the transforms only read and replace the
		// key, value and their schemas.
		return new SourceRecord(null, null, "topic", 0, keySchema, key, valueSchema, value);
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	void xmlToJsonValueConvertsTheValue() {
		SourceRecord result = run(new XMLToJSON.Value<>(), record(Schema.STRING_SCHEMA, "k", Schema.STRING_SCHEMA, XML));
		// A STRING-schema value comes back as UTF-8 bytes here, while the JSON-to-XML test below
		// gets a String back for the same schema.
		assertArrayEquals(bytes(JSON), (byte[]) result.value());
		assertNull(result.valueSchema());
		assertEquals("k", result.key());
	}

	@Test
	void xmlToJsonKeyConvertsTheKey() {
		byte[] value = bytes(XML);
		SourceRecord result = run(new XMLToJSON.Key<>(), record(Schema.STRING_SCHEMA, "<k>1</k>", Schema.BYTES_SCHEMA, value));
		assertArrayEquals(bytes("{\"k\": 1}"), (byte[]) result.key());
		assertNull(result.keySchema());
		// `assertSame` proves the key transform passes the value array through uncopied.
		assertSame(value, result.value());
		assertSame(Schema.BYTES_SCHEMA, result.valueSchema());
	}

	@Test
	void jsonToXmlValueConvertsTheValue() {
		SourceRecord result = run(new JSONToXML.Value<>(), record(Schema.STRING_SCHEMA, "k", Schema.STRING_SCHEMA, JSON));
		assertEquals(XML, result.value());
		assertNull(result.valueSchema());
		assertEquals("k", result.key());
	}

	@Test
	void jsonToXmlKeyConvertsTheKey() {
		SourceRecord result = run(new JSONToXML.Key<>(), record(Schema.STRING_SCHEMA, "{\"k\":1}", Schema.STRING_SCHEMA, "{\"a\":1}"));
		assertEquals("<k>1</k>", result.key());
		assertNull(result.keySchema());
		assertEquals("{\"a\":1}", result.value());
	}

	@Test
	void xmlToJsonGivesTextWithNoSchemaAndBytesForBytes() {
		// With no schema the result is a String, so `assertEquals` compares the text directly.
		assertEquals(JSON, run(new XMLToJSON.Value<>(), record(null, null, null, XML)).value());
		SourceRecord result = run(new XMLToJSON.Value<>(), record(null, null, Schema.BYTES_SCHEMA, bytes(XML)));
		assertArrayEquals(bytes(JSON), (byte[]) result.value());
	}

	@Test
	void jsonToXmlGivesTextWithNoSchemaBytesForBytesAndSkipsOtherTypes() {
		// This String output with a null schema is fed back in, so the XML is checked on a round
		// trip.
		SourceRecord json = run(new XMLToJSON.Value<>(), record(null, null, null, XML));
		assertEquals(XML, run(new JSONToXML.Value<>(), json).value());
		SourceRecord result = run(new JSONToXML.Value<>(), record(null, null, Schema.BYTES_SCHEMA, bytes(JSON)));
		assertArrayEquals(bytes(XML), (byte[]) result.value());
		SourceRecord number = record(null, null, Schema.INT32_SCHEMA, 7);
		// An INT32 value is not converted, and the very same record is returned.
		assertSame(number, run(new JSONToXML.Value<>(), number));
	}

	@Test
	void textThatDoesNotParseLeavesTheRecordUnchanged() {
		// The `b` element is never closed, so parsing fails.
		SourceRecord badXml = record(null, null, Schema.STRING_SCHEMA, "<a><b></a>");
		assertSame(badXml, run(new XMLToJSON.Value<>(), badXml));
		SourceRecord badJson = record(null, null, Schema.STRING_SCHEMA, "not json");
		assertSame(badJson, run(new JSONToXML.Value<>(), badJson));
	}
}
