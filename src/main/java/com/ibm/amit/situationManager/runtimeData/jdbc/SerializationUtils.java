package com.ibm.amit.situationManager.runtimeData.jdbc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Stateless, so the single shared instance can serve every caller.
 */
public class SerializationUtils {
	private static SerializationUtils instance = new SerializationUtils();
	
	private SerializationUtils() {
	}
	
	public static SerializationUtils getInstance() {
		return instance;	
	}
	
	/**
	 * This method converts a Serializable into a byte[]
	 * <p>
	 *
	 * @param serializable The serializable to convert
	 * @return byte[] A byte array if the serializable could 
	 *         be serialized or a null array if not
	 */
	public byte[] getByteArray(Serializable serializable) {
			// A null input gives a null result without any serialization.
			if (serializable == null)
					return null;
			byte[] result = null;
			// An IOException is swallowed and null returned, so callers cannot tell a failed write
			// from a null input.
			try {	
					ByteArrayOutputStream byteStream = 
							new ByteArrayOutputStream();
					ObjectOutputStream objStream = 
							new ObjectOutputStream(byteStream);	
					objStream.writeObject(serializable);
					objStream.flush();
			
					result = byteStream.toByteArray();
			
					byteStream.close();
					objStream.close();
			
					byteStream = null;
					objStream = null;
			} catch (IOException e) {
			}
		
			return result;
	}

	/**
	 * This method converts a byte[] into an object
	 * <p>
	 *
	 * @param bytes A byte array to convert
	 * @return An object if the array could 
	 *         be deserialized or null if not
	 */
	public Object getObject(byte[] bytes) throws SQLException {
			// A null column value passes through as null.
			if (bytes == null)
					return null;
			Object result = null;
			// An IOException or an unknown class also yields null. fillLifespan relies on that
			// null to fall back to the blob column.
			try {	
					InputStream stream = 
							new ByteArrayInputStream(bytes);
					ObjectInputStream objStream = 
							new ObjectInputStream(stream);	
					result = objStream.readObject();
			
					stream.close();
					objStream.close();
			
					stream = null;
					objStream = null;
			} catch (IOException e) {
			} catch (java.lang.ClassNotFoundException e) {
			}
		
			return result;
	}
	/**
	 * This method converts a blob into an object
	 * <p>
	 *
	 * @param blob A blob to convert
	 * @return An object if the blob could 
	 *         be changed into an object or a null object if not
	 */
	public Object getObject(Blob blob) throws SQLException {
			if (blob == null)
					return null;
			Object result = null;
			try {	
					// An SQLException from getBinaryStream is not caught here and reaches the
					// caller.
					InputStream stream = blob.getBinaryStream();
					ObjectInputStream objStream = 
							new ObjectInputStream(stream);	
					result = objStream.readObject();
			
					stream.close();
					objStream.close();
			
					stream = null;
					objStream = null;
			} catch (IOException e) {
			} catch (java.lang.ClassNotFoundException e) {
			}
		
			return result;
	}
	
}
