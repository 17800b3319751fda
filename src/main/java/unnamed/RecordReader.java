package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

// ctecka slov z prostych textovych souboru
public final class RecordReader {
	
	// jmeno souboru
	private String resourceName;
	
	// cast
	private int fieldIndex;
	
	// vytvor
	public RecordReader(String resourceName, int fieldIndex) {
		this.resourceName = resourceName;
		this.fieldIndex = fieldIndex;
	}
	
	// nacti slovo s danym indexem (slova oddelena mezerou)
	public final String readField() {
		// count counts characters since the last space and is used to clear the buffer for the next
		// word.
		int ch, count = 0, field = 0;
		StringBuffer buffer;
		
		String retval = null;
		
		// resource
		InputStream in = this.getClass().getResourceAsStream("/rec/" + resourceName);
		
		try {
			InputStreamReader is = new InputStreamReader(in,"UTF-8");

			buffer = new StringBuffer();

			// Only a space separates words; the last word of a file may have no space after it.
			while ((ch = is.read()) != -1) {
				if (ch == ' ') {

					// ma tuhle cast?
					if (fieldIndex == field) {
						retval = buffer.toString();
						break;
					}

					// Clears the finished word; count is the buffer length, plus one for the space after
					// the previous word once past the first, and delete stops at the length.
					buffer.delete(0, count);
					count = 0;
					field++;
				} else {
					buffer.append((char)ch);
				}
				
				count++;

			}
			if (retval == null && fieldIndex == field) {
				retval = buffer.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) { }
		}
		
		return retval;
	}
	
}
