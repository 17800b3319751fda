/*
 * Reads ';'-terminated POI records from a UTF-8 stream and adds a MapMarker to the registry for
 * each record with latitude, longitude and range. Each record is tied to the menu entry whose
 * action equals the raw record text. RecordReader then picks the field for the selected language
 * before the field is split. All state is static and is overwritten by each load.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

import velreRia.VelreRiaMid;
import velreRia.MenuItem;

public final class PoiParser {
	private static int languageIndex = 0;
	private static String titleFile = null;
	private static String latitudeText = null;
	private static String longitudeText = null;
	private static String rangeText = null;
	private static RecordReader tokenReader;
	private static MenuItem poiEntry;
	
	
	/**
	 * Sets poiEntry, which loadPois replaces for each record whenever the entry list is not empty.
	 */
	public PoiParser(){
		poiEntry = new MenuItem();
	}
	
	public static final void loadPois(MarkerRegistry registry, InputStream stream){
		int i, n, j;
		languageIndex = VelreRiaMid.selectedIndex;
		InputStreamReader streamReader;
		StringBuffer tokenBuffer;
		int c;
		i = 0;
		String token = null;

		try{
			streamReader = new InputStreamReader(stream, "UTF-8");
			tokenBuffer = new StringBuffer();
			n = VelreRiaMid.instance.entries.size();

			while((c = streamReader.read()) != -1){
				if (c == ';'){
					token = tokenBuffer.toString();

					// Stops at the first entry whose action equals the token; if none matches,
					// poiEntry keeps the last entry seen.
					for (j = 0; j < n; j++){
						poiEntry = (MenuItem) VelreRiaMid.instance.entries.elementAt(j);

						if (token.equals(poiEntry.action)) j = n;
					}

					tokenReader = new RecordReader(token, languageIndex);
					String word = tokenReader.readField().trim();

					int b1,b2,b3,b4;

					b1 = word.indexOf('!');
					b2 = word.indexOf(';');
					b3 = word.indexOf('$');
					b4 = word.indexOf(':');

					// Expects "titleFile!...;lat$lon:range"; a missing '!', '$' or ':' gives index
					// -1 and substring throws, aborting the whole load.
					titleFile = word.substring(0,b1);
					latitudeText = word.substring(b2+1,b3);
					longitudeText = word.substring(b3+1,b4);
					rangeText = word.substring(b4+1);

					// The non-short-circuit & evaluates all three lengths; an empty value skips
					// the marker, but the gauge is still set.
					boolean isValid = latitudeText.length() != 0 & longitudeText.length() != 0 & rangeText.length() != 0;

					if (isValid){
						double latitude = Double.parseDouble(latitudeText);
						double longitude = Double.parseDouble(longitudeText);
						float radius = Float.parseFloat(rangeText);

						registry.addMarker(new MapMarker(poiEntry,latitude,longitude,radius,titleFile));
					}

					if (VelreRiaMid.instance.loadingGauge != null) VelreRiaMid.instance.loadingGauge.setValue(3);

					// i also counts the ';', so from the second record on it is one past the
					// buffer length, and delete clamps it.
					tokenBuffer.delete(0,i);
					i = 0;
				}
				else tokenBuffer.append((char) c);
				i++;
			}
		}
		catch(Throwable thrown){
			// Any failure, including number parsing, leaves loadPois through rethrow, so the
			// caller's catch sees it.
			throw rethrow(thrown);
		}
	}

	// Passes any read or parse error on to the caller without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type parameter is unchecked, so a checked exception passes through as it
		// is, without wrapping.
		throw (T) thrown;
	}
}
