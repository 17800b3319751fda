package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

import velreRia.VelreRiaMid;
import velreRia.MenuItem;

/**
 * Parses the POI resource into markers; all parse state is static, so only one load may run at a
 * time.
 */
public final class PoiParser {
	private static int previousMode = 0;
	private static String category = null;
	private static String latitudeText = null;
	private static String longitudeText = null;
	private static String rangeText = null;
	private static RecordReader tokenReader;
	private static MenuItem poiType;
	
	
	public PoiParser(){
		poiType = new MenuItem();
	}
	
	public static final void loadPois(MarkerRegistry registry, InputStream stream){
		int i, n, j;
		previousMode = VelreRiaMid.selectedIndex;
		InputStreamReader streamReader;
		StringBuffer tokenBuffer;
		int c;
		i = 0;
		String token = null;

		try{
			streamReader = new InputStreamReader(stream, "UTF-8");
			tokenBuffer = new StringBuffer();
			n = VelreRiaMid.instance.entries.size();

			// A record ends at each ';'; a trailing record without ';' is dropped.
			while((c = streamReader.read()) != -1){
				if (c == ';'){
					token = tokenBuffer.toString();

					// Stops at the first entry whose action equals the token; if none matches,
					// poiType keeps the last entry seen.
					for (j = 0; j < n; j++){
						poiType = (MenuItem) VelreRiaMid.instance.entries.elementAt(j);

						if (token.equals(poiType.action)) j = n;
					}

					String record = null;
					tokenReader = new RecordReader(token, previousMode);
					record = tokenReader.readField();

					String word = record;

					int b1,b2,b3,b4;

					word = word.trim();

					b1 = word.indexOf('!');
					b2 = word.indexOf(';');
					b3 = word.indexOf('$');
					b4 = word.indexOf(':');

					// Expects "category!...;lat$lon:range"; a missing '!', '$' or ':' gives index
					// -1 and substring throws, aborting the whole load.
					category = word.substring(0,b1);
					latitudeText = word.substring(b2+1,b3);
					longitudeText = word.substring(b3+1,b4);
					rangeText = word.substring(b4+1);

					// Any empty numeric field skips the record instead of failing it.
					boolean isValid = (latitudeText.length() != 0 & longitudeText.length() != 0 & rangeText.length() != 0)? true : false;

					if (isValid == true){
						MenuItem type = poiType;

						MarkerRegistry target = registry;

						String itemLabel = null;

						double latitude=0.0;
						double longitude=0.0;
						float radius=0.0f;

						latitude = Double.parseDouble(latitudeText);
						longitude = Double.parseDouble(longitudeText);
						radius = Float.parseFloat(rangeText);

						target.addMarker(new MapMarker(type,latitude,longitude,radius,category));
					}

					if (VelreRiaMid.instance.loadingGauge != null) VelreRiaMid.instance.loadingGauge.setValue(3);

					// i counts characters since the last ';' plus one, so this clears the buffer
					// for the next record.
					tokenBuffer.delete(0,i);
					i = 0;
				}
				else tokenBuffer.append((char) c);
				i++;
			}
		}
		catch(Throwable thrown){
			throw rethrow(thrown);
		}
	}

	// Passes any read or parse error on to the caller without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
