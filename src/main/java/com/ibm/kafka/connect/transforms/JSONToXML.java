/*
 * Converts JSON text in a Kafka Connect record's key or value into XML text, as a single message
 * transform. apply picks a branch by schema type and reaches the record only through three hooks,
 * which the nested Key and Value subclasses bind to the key side or the value side. newRecord then
 * rebuilds the record with the other side untouched. Nothing is kept between calls.
 */
package com.ibm.kafka.connect.transforms;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.connect.connector.ConnectRecord;
import org.apache.kafka.connect.data.Schema;
import org.apache.kafka.connect.transforms.Transformation;
import org.json.JSONObject;

public abstract class JSONToXML<R extends ConnectRecord<R>> implements Transformation<R> {

	public static int PRETTY_PRINT_INDENT_FACTOR = 4;
	public static final String OVERVIEW_DOC = "Gets an XML String and tries to convet it to JSON";

	// Initialize the SMT and configuration parameters. Here it is empty.
	@Override
	public void configure(Map<String, ?> props) {
	}

	/**
	 * Any failure inside, such as a value of the wrong class or text that is not a JSON object, is
	 * caught below, so the caller gets either a converted record or the input record itself.
	 */
	public R apply(R record) {
            try {
                // A null schema marks schemaless data, so the value must already be a String; any
                // other class fails the cast below and ends in the catch.
                if (operatingSchema(record) == null) { //SchemaLess means schema is null
                    System.out.println("Information  - SchemaLess -  NULL");
                    System.out.println("Information  - SchemaLess -  Value " + operatingValue(record));
                    // Calling toString on a null value throws here, so a schemaless record with a
                    // null key or value comes back unchanged through the catch.
                    System.out.println("Information  - SchemaLess -  Value.toString " + operatingValue(record).toString());
                    JSONObject json = new JSONObject((String) operatingValue(record));
                    // The object is written without a wrapping root element: for example {"a":1}
                    // becomes <a>1</a>.
                    String xml = org.json.XML.toString(json);
                    System.out.println("Information  - Schema Less - XML converted to:" + xml);

                    // The converted side gets a null schema, so later steps see it as schemaless.
                    return newRecord(record, null, xml);
                 } else { //and Schema has some definition
                    String value = "";
                    System.out.println("Information  - Schema -  Schema type "+ operatingSchema(record).schema().type() + 
                    " Class " + operatingSchema(record).schema().getClass() + " toString " + operatingSchema(record).schema().toString());
                    System.out.println("Information  - Schema -  Value " + operatingValue(record));
                    // Only BYTES and STRING schemas are converted; raw bytes are decoded as UTF-8
                    // before parsing.
                    if (operatingSchema(record).schema().type() == Schema.Type.BYTES){ //bytes holding JSON text
                        System.out.println("Information  - Schema -  Type equals to Bytes ");
                        value = new String((byte[]) operatingValue(record), StandardCharsets.UTF_8); 
                        System.out.println("Information  - Schema -  Value - String " + value);
                        JSONObject json = new JSONObject(value);
                        String xml = org.json.XML.toString(json);
                        System.out.println("Information  - Schema - XML converted to:" + xml);
                        // The XML is encoded back to UTF-8 so the output stays a byte array like
                        // the input, though its schema is set to null.
                        byte[] valueConverted = xml.getBytes(StandardCharsets.UTF_8); 
                        return newRecord(record, null, valueConverted);
                    } else {
                        if (operatingSchema(record).schema().type() == Schema.Type.STRING) {
                            System.out.println("Information  - Schema -  Type equals to String ");
                            value = (String) operatingValue(record); 
                            System.out.println("Information  - Schema -  Value - String " + value);
                            JSONObject json = new JSONObject(value);
                            String xml = org.json.XML.toString(json);
                            System.out.println("Information  - Schema - XML converted to:" + xml);
                            return newRecord(record, null, xml);           
                        } 
                        else {
                            System.out.println("Information  - Schema -  No type recognized ");
                            // Other schema types, such as structs or numbers, leave the record as
                            // it was.
                            return record;
                        }
                    }
                }
            } catch (Exception e) { //exception avoiding break consumer
                // The trace goes to standard output beside the log lines above, and the record is
                // forwarded exactly as it arrived.
                System.out.println("Exception applying transformer");
                e.printStackTrace(System.out);
                return record;
            }
	}

	@Override
        // Close - not implemented
	public void close() {
	}

	@Override
	public ConfigDef config() {
		// no config for now.
		return new ConfigDef();
	}

	/**
	 * apply calls operatingSchema and operatingValue several times per record and relies on each
	 * call reading the same side.
	 */
	protected abstract Schema operatingSchema(R record);

	protected abstract Object operatingValue(R record);

	protected abstract R newRecord(R record, Schema updatedSchema, Object updatedValue);

	/**
	 * For Converting Key
	 */

	public static class Key<R extends ConnectRecord<R>> extends JSONToXML<R> {

		@Override
		protected Schema operatingSchema(R record) {
			return record.keySchema();
		}

		@Override
		protected Object operatingValue(R record) {
			return record.key();
		}

		@Override
		protected R newRecord(R record, Schema updatedSchema, Object updatedValue) {
			// Replaces only the key and its schema; topic, partition, value, value schema and
			// timestamp are copied from the input.
			return record.newRecord(record.topic(), record.kafkaPartition(), updatedSchema, updatedValue,
					record.valueSchema(), record.value(), record.timestamp());
		}

	}

	/**
	 * For Converting Value
	 */

	public static class Value<R extends ConnectRecord<R>> extends JSONToXML<R> {

		@Override
		protected Schema operatingSchema(R record) {
			return record.valueSchema();
		}

		@Override
		protected Object operatingValue(R record) {
			return record.value();
		}

		@Override
		protected R newRecord(R record, Schema updatedSchema, Object updatedValue) {
			// Replaces only the value and its schema, keeping topic, partition, key, key schema
			// and timestamp.
			return record.newRecord(record.topic(), record.kafkaPartition(), record.keySchema(), record.key(),
					updatedSchema, updatedValue, record.timestamp());
		}

	}

}
