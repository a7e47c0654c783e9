/*
 * Backs up the project as a zip holding a staged copy of the database plus the picture and file
 * paths its records reference, restores such a zip, writes trend samples to an Excel sheet through
 * jxl, downsamples bitmaps and reads the licence resource. A backup copies the live database to
 * projectDatabasePath, lets the collect methods append deduplicated paths to one list, zips them
 * with names relative to storageRoot and then deletes the staged copy. A restore unzips under
 * storageRoot and copies the staged database over the live one. Paths come from StoragePaths, and
 * I/O failures are logged and returned as false.
 */
package modbus.tesla.util;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import modbus.tesla.client.Tag;
import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.provider.ScreenHelper;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.scada.R;
import modbus.tesla.scada.StoragePaths;

public final class FileUtils {

	 /**
	  * Returns the file decoded at a power-of-two sample size that keeps both sides at least width
	  * by height, or null when decoding fails or memory runs out.
	  */
	 public static Bitmap loadScaledBitmap(Context ctx, String fileName, int width, int height) {
		Bitmap bitmap = null;
		try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode only fills in the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            int scale = 1;
			// Doubles scale while one more halving still meets both targets; 4000x3000 for 800x600
			// stops at scale 4 and decodes about 1000x750.
			while (true) {					
				if (imageWidth/scale/2 < width || imageHeight/scale/2 < height)
					break;
				scale *= 2;
			}
					
			BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(fileName, o2);
		} catch (OutOfMemoryError e) {
			Log.e("TeslaModbusSCADA", "FileUtils:" + e.getMessage());
			int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(ctx, e.getMessage(), duration);
            toast.show();			
		} catch (ArithmeticException e) {
			Log.e("TeslaModbusSCADA", "FileUtils:" + e.getMessage());	
		}
		return bitmap;
	 }
	
	/**
	 * Returns the licence text with each line ended by a newline, or null if reading fails.
	 */
	public static String readLicence(Context ctx) {			
		InputStream is = ctx.getResources().openRawResource(R.raw.licence);
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder builder = new StringBuilder();
	    
	    try {
	        String line;
	        while ((line = reader.readLine()) != null) {
	            builder.append(line);
	            builder.append('\n');
	        }
	    } catch (IOException e) {
	        return null;
	    } 
	    
	    return builder.toString();
	 }
	

	/**
	 * Removes the staged project database; an absent file is left as is.
	 */
	private static void deleteTempFile() {
		File f = new File(StoragePaths.projectDatabasePath);
		if (f.exists()) {
			f.delete();
		}
	}
	
	/**
	 * Accepts null so finally blocks can pass streams that were never opened; close errors are
	 * only logged.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.e("TeslaModbusSCADA", "FileUtils:" + e.toString());
			}
		}
	}
	
	/**
	 * Adds picturesDir plus each non-empty display value of objects with type id 9, skipping paths
	 * already listed.
	 */
	private static void collectDisplayNames(Context ctx, List<String> files) {
		Cursor cur = ObjectHelper.getCursorByTypeId(ctx, 9);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			String filename = cur.getString(cur.getColumnIndex("display"));
			if (!filename.equals("") && !files.contains(StoragePaths.picturesDir + filename))
				files.add(StoragePaths.picturesDir + filename);
			cur.moveToNext();
		}
		cur.close();
	}
	
	/**
	 * For each object whose type id is projId, finds its tag named value and adds the picture
	 * names stored as valuetext for its false and true values, under picturesDir, skipping empty
	 * names and duplicates.
	 */
	private static void collectValueImages(Context ctx, List<String> files, int projId) {		
		Cursor c = ObjectHelper.getCursorByTypeId(ctx, projId);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Cursor cur = TagHelper.getCursorByObjectIdAndTagName(ctx, 
					c.getLong(c.getColumnIndex("_id")), 
					"value");
			// Objects without a value tag add nothing.
			if (cur.moveToFirst()) {
				long id = cur.getLong(cur.getColumnIndex("_id"));
				Cursor cur_state_false = TagValueHelper.getCursorByTagIdAndValue(ctx, id, "false");
				if (cur_state_false.moveToFirst()) {
					String filename = cur_state_false.getString(cur_state_false.getColumnIndex("valuetext"));
					if (!filename.equals("") && !files.contains(StoragePaths.picturesDir + filename))
						files.add(StoragePaths.picturesDir + filename);
				}
				cur_state_false.close();
				Cursor cur_state_true = TagValueHelper.getCursorByTagIdAndValue(ctx, id, "true");
				if (cur_state_true.moveToFirst()) {
					String filename = cur_state_true.getString(cur_state_true.getColumnIndex("valuetext"));					
					if (!filename.equals("") && !files.contains(StoragePaths.picturesDir + filename))
						files.add(StoragePaths.picturesDir + filename);
				}
				cur_state_true.close();
			}		
			cur.close();
			c.moveToNext();
		}
		c.close();
	}
	
	
	/**
	 * Returns true only when the database copy and the zip both succeed; if zipping fails, the
	 * staged copy stays on disk.
	 */
	public static boolean createBackup(Context ctx, String filename) {
		boolean result = false;		
		List<String> files = new ArrayList<String>();
		
		if (copyFile(StoragePaths.databasePath, StoragePaths.projectDatabasePath)) {
			// Listed first, so the staged database is the first zip entry.
			files.add(StoragePaths.projectDatabasePath);
			
			collectBackgroundImages(ctx, files);
			collectDisplayNames(ctx, files);			
			collectFileLinks(ctx, files);
			collectFileLinkValues(ctx, files);
			collectValueImages(ctx, files, 8);
			collectValueImages(ctx, files, 43);
			
			// A listed file that is missing makes zipFiles fail, so one referenced but absent
			// picture fails the whole backup.
			if(zipFiles(files, filename)) {
				deleteTempFile();
				result = true;
			}
		}
		
		return result;
	}
	
	public static boolean restoreBackup(String filename) {
		boolean result = false;		
		
		// Saves the current database to backupDbPath before anything is extracted. The extracted
		// project database replaces the live one only if unzipping succeeds; a staged copy left by a
		// failed export is removed first, since unzipFile never overwrites it.
		if (copyFile(StoragePaths.databasePath, StoragePaths.backupDbPath)) {
			deleteTempFile();
			if (unzipFile(filename)) {				
				// If projectDatabasePath lies under storageRoot, its zip entry is extracted back
				// to the same path, since zipFiles strips storageRoot plus slash and unzipFile
				// adds it again.
				if(copyFile(StoragePaths.projectDatabasePath, StoragePaths.databasePath)) {
					deleteTempFile();
					result = true;
				}
			}
		}	
		
		return result;
	}
	
	/**
	 * Writes one sheet: a title with the time range, an optional chart image, then a Time and
	 * value column pair for each tag that has samples. Returns false when writing fails.
	 */
	public static boolean exportTrendReport(String filename, int step, List<Tag> tags, Map<Tag, String> tagNames, 
			long fromTime, long toTime, Bitmap bitmap) {
		List<String[]> trendValuesList = new ArrayList<String[]>();
		List<Long[]> trendDatesList = new ArrayList<Long[]>();
		GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(fromTime);
        // Renders as yyyy-mm-dd hh:mm:ss in the device time zone.
        String fromDateTime = String.format("%tF %TT", gc, gc);
        gc.setTimeInMillis(toTime);
        String toDateTime = String.format("%tF %TT", gc, gc);
		
        // Creates the parent directory only for paths under storageRoot.
        ensureParentDir(filename);
        File xls = new File(filename);
        
        WorkbookSettings settings = new WorkbookSettings();
        settings.setLocale(new Locale("en", "EN"));

        boolean result = false;
        OutputStream os = null;
		try {
			os = new FileOutputStream(xls);
			WritableWorkbook w = Workbook.createWorkbook(os, settings);
	    	WritableSheet s = w.createSheet("Trend data", 0);
	    	s.getSettings();
	    	
	    	WritableFont headerFormat = new WritableFont(WritableFont.ARIAL, WritableFont.DEFAULT_POINT_SIZE);
		    WritableCellFormat f = new WritableCellFormat(headerFormat);
		    s.addCell(new Label(0, 0, "Report from " + fromDateTime + " to " + toDateTime, f));
		    
		    // Row of the column headers; without an image it is row 2, leaving row 1 empty under
		    // the title.
		    int startPos = 2;
		    if (bitmap != null) {
		    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
		    	bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
		    	byte[] byte_array = stream.toByteArray();
		    	// Image anchored at column 0, row 1, spanning 10 columns and 25 rows, so the
		    	// headers move below it to row 27.
		    	s.addImage(new WritableImage(0, 1, 10, 25, byte_array));		    	
		    	startPos = 27;
		    }		    
		    
		    trendValuesList.clear();
	        trendDatesList.clear();
	        List<String> names = new ArrayList<String>();
	        // Null tags and tags lacking samples or sample times are skipped; names,
	        // trendDatesList and trendValuesList get one entry per kept tag, so index j matches in
	        // all three.
	        for (Tag t : tags) {
	        	if (t != null) {	        		
	        		if (t.getSampleTimes() != null && !t.getSampleTimes().isEmpty()
	        				&& t.getSamples() != null && !t.getSamples().isEmpty()) {
	        			String[] ts = t.getSamples().toArray(new String[t.getSamples().size()]);
	        			Long[] ls = t.getSampleTimes().toArray(new Long[0]);	        		
			    		if (ts != null) {
				    		if (ls != null) {
				    			trendValuesList.add(ts);
				    			trendDatesList.add(ls);
				    			names.add(tagNames.get(t));
				    		} else {
				    			return false;
				    		}
			    		} else {	  			    			
			    			return false;		    			
			    		} 
	        		}
	        	}
        	}
	        
	        WritableCellFormat f2 = new WritableCellFormat();
	        f2.setBorder(Border.ALL, BorderLineStyle.THIN);
	        
        	for (int j = 0; j < names.size(); j++) {    		
        		// Tag j owns column 2j for times and 2j+1 for values.
        		s.addCell(new Label(j*2, startPos, "Time", f2));
        		s.addCell(new Label(j*2+1, startPos, names.get(j), f2));    		
        		Long[] lsA = trendDatesList.get(j);
        		String[] tsA = trendValuesList.get(j);
		    	// step must be at least 1, as 0 never advances i. Row is startPos + 1 + i, so
		    	// skipped or out-of-range samples leave blank rows: step 2 with startPos 2 puts
		    	// samples 0, 2, 4 in rows 3, 5, 7.
		    	for (int i=0; i < lsA.length; i=i+step) {		    		
		    		if (lsA[i] >= fromTime && lsA[i] <= toTime) {
		    			gc.setTimeInMillis(lsA[i]);
		    			// Only the time of day goes in the cell; the dates are in the title.
		    			String dateTime = String.format("%TT", gc);		    			
		    			s.addCell(new Label(j*2, 1+i+startPos, dateTime, f2));		    				
		    			// A value is written only when a sample exists at the same index as the
		    			// time.
		    			if (i <= tsA.length-1) {
		    				s.addCell(new Label(j*2+1, 1+i+startPos, tsA[i], f2));		    				
		    			}
		    		}			    			
	    		}		    	
		    }	        
	        
	        w.write();
	        w.close();
	        result = true;
		} catch (RowsExceededException e) {
			Log.e("TeslaModbusSCADA", "FileUtils:" + e.toString());
		} catch (IOException e) {
			Log.e("TeslaModbusSCADA", "FileUtils:" + e.toString());
		} catch (WriteException e) {
			Log.e("TeslaModbusSCADA", "FileUtils:" + e.toString());
		} finally {
			closeQuietly(os);
		}		

		return result;
	}
	
	/**
	 * Overwrites toFileName with the bytes of fromFileName, creating parent directories for either
	 * path under storageRoot; true only when the whole copy completes.
	 */
	private static boolean copyFile(String fromFileName, String toFileName) {
    	boolean result = false;
    	InputStream in = null;
    	OutputStream out = null;
    	try {    		
			ensureParentDir(fromFileName);
			ensureParentDir(toFileName);
			
			in = new FileInputStream(fromFileName);
			out = new FileOutputStream(toFileName);
			           
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
			     out.write(buf, 0, len);
			}				    			
			out.flush();
			out.close();
			in.close();
			result = true;
		} catch (FileNotFoundException e) {							
			Log.e("TeslaModbusSCADA", "FileUtils:" + e.toString());
		} catch (IOException e) {
			Log.e("TeslaModbusSCADA", "FileUtils:" + e.toString());
		} finally {
			// Closes again any stream left open by an exception; Closeable defines a second close
			// as having no effect.
			closeQuietly(out);
			closeQuietly(in);
		}
		return result;
   }
	
	 //compress all files into one zip
    private static boolean zipFiles(List<String> files, String filename) {
    	// Returns true only if every listed file is added; the first unreadable file stops the zip
    	// with false.
    	boolean result = false;
    	ZipOutputStream out = null;
    	BufferedInputStream origin = null;
    	try {    		
    		out = new ZipOutputStream(
    								new BufferedOutputStream(
    										new FileOutputStream(filename)));
           
    		byte data[] = new byte[2048];

         
    		for (String file : files) {
    			Log.v("TeslaModbusSCADA", "FileUtils:" + "zip adding: " + file);
    		       origin = new BufferedInputStream(
    		                  						new FileInputStream(file), 2048);
    		       // replaceAll reads storageRoot plus slash as a regular expression and removes
    		       // every match, so files under the root get relative entry names while other
    		       // paths keep their full path.
    		       ZipEntry entry = new ZipEntry(file.replaceAll(StoragePaths.storageRoot + "/", ""));
    		       out.putNextEntry(entry);
    		       int count;

    		       while ((count = origin.read(data, 0, 2048)) != -1) {
    		          out.write(data, 0, count);
    		       }
    		       // Each input is closed before the next one opens, so the finally block only has
    		       // the one open at an exception.
    		       origin.close();
    		       out.closeEntry();			       
    		}
    		out.close();
    		result = true;
    	} catch (FileNotFoundException e) {			
			Log.e("TeslaModbusSCADA", "FileUtils:" + e.toString());
		} catch (IOException e) {			
			Log.e("TeslaModbusSCADA", "FileUtils:" + e.toString());
		} finally {
			closeQuietly(origin);
			closeQuietly(out);
		}
    	
    	return result;
    }
    
    private static void collectFileLinks(Context ctx, List<String> files) {
    	Cursor cur = ObjectHelper.getCursorByTypeId(ctx, 45);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			String val = cur.getString(cur.getColumnIndex("display"));
			if (val.contains("file://")) {
				if (!val.equals("") && !files.contains(val.replace("file://", "")))
					files.add(val.replace("file://", ""));
			}			
			cur.moveToNext();
		}
		cur.close();
    }
    
    private static void collectFileLinkValues(Context ctx, List<String> files) {
    	Cursor c = ObjectHelper.getCursorByTypeId(ctx, 46);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Cursor cur = TagHelper.getCursorByObjectIdAndTagName(ctx, 
					c.getLong(c.getColumnIndex("_id")), 
					"value");
			if (cur.moveToFirst()) {
				long id = cur.getLong(cur.getColumnIndex("_id"));
				Cursor cur_state_false = TagValueHelper.getCursorByTagIdAndValue(ctx, id, "false");
				if (cur_state_false.moveToFirst()) {
					String val = cur_state_false.getString(cur_state_false.getColumnIndex("valuetext"));
					if (val.contains("file://")) {
						if (!val.equals("") && !files.contains(val.replace("file://", "")))
							files.add(val.replace("file://", ""));
					}
				}
				cur_state_false.close();
				Cursor cur_state_true = TagValueHelper.getCursorByTagIdAndValue(ctx, id, "true");
				if (cur_state_true.moveToFirst()) {
					String val = cur_state_true.getString(cur_state_true.getColumnIndex("valuetext"));					
					if (val.contains("file://")) {
						if (!val.equals("") && !files.contains(val.replace("file://", "")))
							files.add(val.replace("file://", ""));
					}
				}
				cur_state_true.close();
			}		
			cur.close();
			c.moveToNext();
		}
		c.close();
    }
    
    //unzip files from zip to specific folders
   public static boolean unzipFile(String zipFileName) {
	   // Extracts each entry to storageRoot plus its name; returns true once the archive is read
	   // through, even when entries were skipped.
	   boolean result = false;
	   
	   byte[] buffer = new byte[1024];
	   ZipInputStream zis = null;
	   FileOutputStream fos = null;
	   
	   try {	 
		   zis = new ZipInputStream(new FileInputStream(zipFileName));	   
	    
		   ZipEntry ze = zis.getNextEntry();
	 
	   	   while(ze!=null){	 
	 
	   		   Log.v("TeslaModbusSCADA", "FileUtils:" + "unzipping " + ze.getName());
	   		   
	   		   String fullZipFileName = StoragePaths.storageRoot + "/" + ze.getName();
	   		   // Names whose canonical path leaves storageRoot, such as ../x, are skipped.
	   		   if (!isInsideStorageRoot(fullZipFileName)) {
	   			   Log.e("TeslaModbusSCADA", "FileUtils:" + "skipping " + ze.getName());
	   			   ze = zis.getNextEntry();
	   			   continue;
	   		   }
	   		   // A directory entry such as pics/ gets its directory created here, then already
	   		   // exists below and writes nothing.
	   		   ensureParentDir(fullZipFileName);
	   		   File newFile = new File(fullZipFileName);	 
	 
	   		   // Existing files are kept, not overwritten; getNextEntry then passes over the
	   		   // unread entry data.
	   		   if (!newFile.exists()) {            
		   		   fos = new FileOutputStream(fullZipFileName);	              
		             
		   		   int len;
		   		   while ((len = zis.read(buffer)) > 0) {
		   			   fos.write(buffer, 0, len);
		   		   }
		        
		   		   zis.closeEntry();
		   		   fos.close();
	   		   }
	   		   ze = zis.getNextEntry();
	   	   }		   
	    
	   	   result = true;
	   } catch (FileNotFoundException e) {   	   
		   Log.e("TeslaModbusSCADA", "FileUtils:" + e.toString());
	   } catch (IOException e) {		   
		   Log.e("TeslaModbusSCADA", "FileUtils:" + e.toString());
	   } finally {
		   // fos refers only to the last opened output; earlier ones were closed in the loop.
		   closeQuietly(fos);
		   closeQuietly(zis);
	   }
	   return result;
   }
   
   
   /**
    * Canonical paths resolve .. and links; the trailing separator keeps a sibling such as /a/root2
    * from matching the base /a/root.
    */
   private static boolean isInsideStorageRoot(String path) throws IOException {
	   String base = new File(StoragePaths.storageRoot + "/").getCanonicalPath();
	   if (!base.endsWith(File.separator)) {
		   base = base + File.separator;
	   }
	   String target = new File(path).getCanonicalPath();
	   return target.startsWith(base);
   }
   
   /**
    * Creates the directory before the last slash, only for names starting with storageRoot; other
    * paths are left alone.
    */
   public static void ensureParentDir(String filename) {
	  if (filename.startsWith(StoragePaths.storageRoot)) {
		  String parentDirPath = filename.substring(0, filename.lastIndexOf("/"));
		  File parentDir = new File(parentDirPath);
		  if (!parentDir.exists()) {
			  parentDir.mkdirs();
		  }
	  }	  
   }
    
    /**
     * Adds picturesDir plus the backgroundimage of every screen, skipping empty names and paths
     * already listed.
     */
    private static void collectBackgroundImages(Context ctx, List<String> files) {
    	Cursor cur = ScreenHelper.getAllScreens(ctx);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			String filename = cur.getString(cur.getColumnIndex("backgroundimage"));
			if (!filename.equals("") && !files.contains(StoragePaths.picturesDir + filename))
				files.add(StoragePaths.picturesDir + filename);
			cur.moveToNext();
		}
		cur.close();
    }
}
