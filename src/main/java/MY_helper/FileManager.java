package MY_helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Class FileManager.
 */
public class FileManager {
	
	/** The LOCAL. */
	public static String LOCAL = "LOCAL";
	
	/** The EXTERNAL. */
	public static String EXTERNAL = "EXTERNAL";
	
	/** The _file. */
	private File _file = null;
	
	/** The _context. */
	private Context _context;
	
	
	/**
	 * Instantiates a new file manager.
	 *
	 * @param ac_context the ac_context
	 * @param as_local the as_local
	 * @param as_filename the as_filename
	 */
	public FileManager(Context ac_context, String as_local, String as_filename){
		this._context = ac_context;
		// as_local must be exactly LOCAL or EXTERNAL. Any other value leaves _file null for
		// getFile, writeFile and deleteFile.
		_createFile(as_local, as_filename);
	}
	
	
	/**
	 * Gets the file.
	 *
	 * @return the file
	 */
	public File getFile(){
		return this._file;
	}
	
	/**
	 * To write input stream into file.
	 *
	 * @param in the input stream
	 * @return the file, or null when the write failed
	 */
	public File writeFile(InputStream in){
		try (in; FileOutputStream fileOutput = new FileOutputStream(_file)) {
            int bufferSize = 1024 * 8;
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                fileOutput.write(buffer, 0, len);
            }
            
            fileOutput.flush();
            
            //close the output stream when complete //
            fileOutput.close();
            // The input stream is closed here, so callers must not reuse it after writeFile.
            in.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return _file;
	}
	
	/**
	 * Delete file.
	 */
	public void deleteFile(){
		if (_file.exists()) {
			_file.delete();
		}
	}
	
	/**
	 * Creates the file. Wrapper file
	 *
	 * @param as_local the as_local
	 * @param as_filename the as_filename
	 * @return createFile
	 */
	private FileManager _createFile(String as_local, String as_filename) {
		
		if(as_local.equals(LOCAL))
			_create_local_file(as_filename);
		else if(as_local.equals(EXTERNAL))
			_create_external_file(as_filename);
		return this;
	}
	
	/**
	 * To handle internal Storage.
	 *
	 * @param as_filename the filename
	 */
	private void _create_local_file(String as_filename) {
		// file in the app's internal files directory
        _file = new File(_context.getFilesDir(),as_filename);
	}
	
	/**
	 * To handle external Storage.
	 *
	 * @param as_filename the filename
	 */
	private void _create_external_file(String as_filename) {
		// The file goes in the shared external storage root, not an app-specific folder.
		File root = Environment.getExternalStorageDirectory();  
        _file = new File(root.getAbsolutePath(), as_filename);
	}
	
}
