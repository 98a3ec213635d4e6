package MY_helper;

import java.io.InputStream;
import java.util.Map;

/**
 * The Class Obj_web_response.
 */
public class Obj_web_response {
	/** The stream. */
	public InputStream stream = null;
	/** The obj. */
	public Map<String, Object> obj = null;
}
