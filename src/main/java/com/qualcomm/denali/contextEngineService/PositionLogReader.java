package com.qualcomm.denali.contextEngineService;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

// PositionLogReader provides a way to read the recorded locations from the context engine service storage.
public class PositionLogReader {
  
  // LOG is a handle to our Logger. Note we use the convention of making logging handles static finals.
  public static final Logger LOG = LoggerFactory.getLogger(PositionLogReader.class);

  // method for getting a iterator object
  public static PositionLocationFromFile getLocations(Context context){
    // Each call opens its own stream. The caller should exhaust the iterator or call close().
    return new PositionLocationFromFile(context);
  }

  // PositionLocationFromFile is our implementation of iterator
	public static class PositionLocationFromFile implements Iterator<PositionLocation> {
	  
    // inputStream is our handle to the file we use to store our locations.
	  private DataInputStream inputStream = null;
	  
	  // serialHelper represents one of our time/location pairs that keeps track
	  // of where we are currently. Used for hasNext and Next methods.
	  private LocationSerialHelper serialHelper = null;
	  
    // context
    private Context context = null;

	  // constructor
    public PositionLocationFromFile(Context contextIn){
      // the DataInputStream is initialized here but a missing file is not an error.
      // If it cant be opened the iterator simply has no items.
      context = contextIn;
      try{
        // forInput is true, so append is ignored. The cast holds because openFileInput returns a
        // FileInputStream.
        inputStream = new DataInputStream(
                            new BufferedInputStream(
                                (FileInputStream)openFile("vupositionlog", true, true)
                            )
                      );
      }catch(FileNotFoundException e){
      
      }
    }

    public void close() {
      if( inputStream != null ) {
        try {
          inputStream.close();
        } catch(IOException e) {
          LOG.error("File I/O error",e);
          
        }
          
        // Nulling the stream makes close() repeatable and makes hasNext() return false from then
        // on.
        inputStream = null;
      }
    }

	  // closes the file when we are getting cleaned up for garbage collection
	  @Override
    protected void finalize() {
	    close();
	  }

    @Override
    public boolean hasNext() {

    	// Read the next item unless one is still waiting in serialHelper
    if( serialHelper == null && inputStream != null ) {
        // One record is read ahead and held until next() takes it, so repeated hasNext() calls do
        // not skip records.
        try {
		      serialHelper = new LocationSerialHelper();
		      serialHelper.readData(inputStream);
        } catch (EOFException e) { 
          // Nothing in the stream so set it to null and close the file
          serialHelper = null;
          // Reaching the end closes the file, so a fully read iterator releases it without an
          // explicit close().
          close();
        } catch (IOException e) {
  		    LOG.error("File I/O error",e);
          serialHelper = null;
          close();
        }
      }
    return (serialHelper != null);
	}

    @Override
    public PositionLocation next() {
      // Past the end this returns null instead of throwing.
      PositionLocation ret = null;
      if(hasNext())
      {
        ret = serialHelper.location();
        serialHelper = null;
      }
      
	  return ret;
	}

    /**
     * Does nothing, and no exception is thrown.
     */
    @Override
    public void remove() {
      // Removing is not supported.
      
    } 
    
    public Closeable openFile(String filename, boolean forInput, boolean append) throws FileNotFoundException{
      Closeable res = null;
      if (forInput)
        res = context.openFileInput(filename);
      else{
        // 0 is MODE_PRIVATE, which overwrites the file. MODE_APPEND adds to its end.
        res = context.openFileOutput(filename, append?Context.MODE_APPEND:0);
      }
      return res;
    }
	}
}
