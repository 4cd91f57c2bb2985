/*
 * Drives the game's rendering from GLSurfaceView callbacks. onSurfaceCreated keeps the GL handle,
 * onSurfaceChanged initializes the Wrapper engine once and records the surface size, and
 * onDrawFrame advances the engine each frame. Each frame also polls Wrapper for one-shot request
 * flags, clears each set flag and posts a matching message code to the SCC activity's mHandler, so
 * that work runs on the handler's thread and not the GL thread. When the screenshot flag is set,
 * StoreScreenshot reads the rendered frame back through the stored GL handle and saves it as a PNG
 * under the public Pictures directory. Most state is static, so every renderer instance shares it
 * and it outlives surface recreation.
 */
package net.syvevo.SportsCarChallenge;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLViewRenderer implements GLSurfaceView.Renderer {
	
	/**
	 * Set by the constructor; because it is static, the most recently built renderer's context
	 * replaces any earlier one.
	 */
	private static Context CONTEXT;
    private static final boolean justRender = false;
    /**
     * GL handle from onSurfaceCreated; StoreScreenshot reads pixels through it, so StoreScreenshot
     * must run on the GL thread after the surface exists.
     */
    private static GL10 gl10;
    /**
     * Static, so Wrapper.initialize runs only once while this class stays loaded, even if the
     * surface is recreated or a new renderer is built.
     */
    private static boolean initialized = false;
	
    private static final Messenger printLog = new Messenger();
    
    /**
     * Last size passed to onSurfaceChanged; StoreScreenshot sizes its buffers and bitmap from
     * these values.
     */
    private static int surface_height = 0;
    private static int surface_width = 0;
    
    /**
     * Same object as CONTEXT, cast to SCC so that its mHandler can receive the request messages.
     */
    private static SCC GOFContext;

    
	public static void StoreScreenshot()
	{
		// Pixel count; each RGBA pixel takes four bytes in the direct buffer, e.g. 800x480 gives
		// 384000 pixels and 1536000 bytes.
		int screenShotSize = surface_width*surface_height; 
		ByteBuffer bb = ByteBuffer.allocateDirect(screenShotSize*4);    
		// In native order, the int view below reads each pixel's four bytes as one int in the
		// platform's byte order.
		bb.order(ByteOrder.nativeOrder()); 
		// The read starts at the bottom-left corner, so the bottom row of the image comes first in
		// the buffer.
		gl10.glReadPixels(0,0,surface_width, surface_height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb); 
		
		int pixelsBuffer[] = new int[screenShotSize]; 
		bb.asIntBuffer().get(pixelsBuffer); 
		
		Bitmap bitmap = Bitmap.createBitmap(surface_width, surface_height, Bitmap.Config.RGB_565); 
		// Starting at the last row with a negative stride turns the image upright: for a 4x3
		// surface the offset is 12-4=8, and each following bitmap row is read 4 ints earlier.
		bitmap.setPixels(pixelsBuffer, screenShotSize-surface_width, -surface_width, 0, 0, surface_width, surface_height); 
		
		short sBuffer[] = new short[screenShotSize]; 
		ShortBuffer sb = ShortBuffer.wrap(sBuffer); 
		// Copies the 16-bit RGB_565 pixels out so their colour fields can be edited as shorts.
		bitmap.copyPixelsToBuffer(sb); 
		
		//Making created bitmap (from OpenGL points) compatible with Android bitmap 
		for (int i = 0; i < screenShotSize; ++i) { 
			short v = sBuffer[i]; 
			// Swaps the low and high 5-bit fields and keeps the 6-bit middle, so 0x001F becomes
			// 0xF800. On a little-endian device, the RGBA bytes read as ints put red where Bitmap
			// expects blue, and this swap moves red and blue back.
			sBuffer[i] = (short) (((v&0x1f) << 11) | (v&0x7e0) | ((v&0xf800) >> 11)); 
		} 
		// copyPixelsToBuffer moved the position to the end, so without the rewind
		// copyPixelsFromBuffer would start reading at the end of the buffer.
		sb.rewind(); 
		bitmap.copyPixelsFromBuffer(sb);  
		
		// The inner catch covers opening and writing the file, and this outer one covers errors in
		// the directory lookup and creation, so a failed save only prints a message.
		try {
			Calendar c = Calendar.getInstance();
			int seconds = c.get(Calendar.SECOND);
			int minutes = c.get(Calendar.MINUTE);
			int hours = c.get(Calendar.HOUR_OF_DAY);
			int day = c.get(Calendar.DATE);
			// Calendar.MONTH is zero-based
			int month = c.get(Calendar.MONTH) + 1;
			int year = c.get(Calendar.YEAR);
			// Builds a local-time stamp of year, month, day, an underscore, then hours, minutes
			// and seconds; every field after the year is padded to two digits, so month 3 becomes
			// "03".
			String sTime = "" + year + ((month < 10) ? "0" + month : month) + ((day < 10) ? "0" + day : day) + "_" +  ((hours < 10) ? "0"  + hours : hours ) + ((minutes < 10) ? "0" + minutes : minutes) + ((seconds < 10) ? "0" + seconds : seconds);
			
			File cardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			cardDir.mkdir();
			
			File fFolder = new File(cardDir + "/VW_SportsCarChallenge");
			if(!fFolder.exists())	{
				fFolder.mkdir();
			}
	    	
			// Two captures in the same second get the same name, and the second overwrites the
			// first.
			File file = new File(fFolder + "/vw_scc_" + sTime + ".png");
			try { 
				OutputStream fout = null; 
				fout = new FileOutputStream(file); 
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout); 
				System.out.println("StoreScreenshot Success"); 
				fout.close(); 
			} catch (IOException e) { 
				System.out.println("StoreScreenshot Error1 " + e.toString()); 
			} 
		}		
		catch (Exception e) {
			System.out.println("StoreScreenshot Error2 " + e.toString());
		}
		
		
	}

	/**
	 * Frame counter for the one-time message in onDrawFrame; 0 means that message has already been
	 * sent.
	 */
	private static int offsetTimer = 1;

	// Configuration objects to get device settings
	Configuration myStartConfig = new Configuration();

    private static native void setKeyboardStatus(int keyboardStatus); 
	
    private boolean switchSoundMode = false;
	private boolean switchSoundStateSwitched = false;
    
    /**
     * The context must be an SCC activity, otherwise the cast throws ClassCastException.
     */
    public GLViewRenderer(Context context) {
        CONTEXT = context;
        GOFContext = (SCC) CONTEXT;
    }
    
    public void onDrawFrame(GL10 gl) {

    	// after 100 frames, send message 52 once
    	if (offsetTimer != 0)
    	{
    		offsetTimer++;
    		
    		// The counter starts at 1, so this test passes on the 100th frame, when it reaches
    		// 101; resetting it to 0 stops both the counting and the message.
    		if (offsetTimer > 100)
    		{
                offsetTimer = 0;
                
                if(GOFContext != null) {
                	try	{
                	    // Message.obtain takes a pooled message, and setTarget with sendToTarget
                	    // posts it to the activity's handler instead of handling it on the GL
                	    // thread.
                	    Message message = Message.obtain();
                	    message.setTarget(GOFContext.mHandler);
                	    message.what = 52;
                	    message.sendToTarget();
                	} catch (Exception e)
                	{
                		e.printStackTrace();
                	}
                }
    		}
    		
    	}

    	// Unlike the flags below, the exit flag is not reset here, so code 16 is posted on every
    	// frame while the flag stays -1.
    	if(Wrapper.getExitFlag() == -1 && GOFContext != null) {
	    	try {
		    	Message message = Message.obtain();
		        message.setTarget(GOFContext.mHandler);
		        message.what = 16;
		        message.sendToTarget();
	    	}
	    	catch (Exception e) {
	        	e.printStackTrace();
	        }
    	}
    	
		// Each request flag below is cleared before posting, so one set flag yields one message;
		// if GOFContext is null, the request is still cleared and simply dropped.
		if(Wrapper.getShareScreenshotFlag() == 1)
		{
			Wrapper.resetShareScreenshotFlag();
			if(GOFContext != null)
			{
				try
				{
					Message message = Message.obtain();
					message.setTarget(GOFContext.mHandler);
					message.what = 25;
					message.sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Open Audi Website
		if(Wrapper.getShowWebsiteAudi() == 1)
		{
			// The six website requests map to codes 32 through 37, in the order of these blocks.
			Wrapper.resetShowWebsiteAudi();
			if(GOFContext != null)
			{
				try
				{
					Message message = Message.obtain();
					message.setTarget(GOFContext.mHandler);
					message.what = 32;
					message.sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Open Bentley Website
		if(Wrapper.getShowWebsiteBentley() == 1)
		{
			Wrapper.resetShowWebsiteBentley();
			if(GOFContext != null)
			{
				try
				{
					Message message = Message.obtain();
					message.setTarget(GOFContext.mHandler);
					message.what = 33;
					message.sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Open Bugatti Website
		if(Wrapper.getShowWebsiteBugatti() == 1)
		{
			Wrapper.resetShowWebsiteBugatti();
			if(GOFContext != null)
			{
				try
				{
					Message message = Message.obtain();
					message.setTarget(GOFContext.mHandler);
					message.what = 34;
					message.sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Open Lamborghini Website
		if(Wrapper.getShowWebsiteLamborghini() == 1)
		{
			Wrapper.resetShowWebsiteLamborghini();
			if(GOFContext != null)
			{
				try
				{
					Message message = Message.obtain();
					message.setTarget(GOFContext.mHandler);
					message.what = 35;
					message.sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Open Porsche Website
		if(Wrapper.getShowWebsitePorsche() == 1)
		{
			Wrapper.resetShowWebsitePorsche();
			if(GOFContext != null)
			{
				try
				{
					Message message = Message.obtain();
					message.setTarget(GOFContext.mHandler);
					message.what = 36;
					message.sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Open VW Website
		if(Wrapper.getShowWebsiteVW() == 1)
		{
			Wrapper.resetShowWebsiteVW();
			if(GOFContext != null)
			{
				try
				{
					Message message = Message.obtain();
					message.setTarget(GOFContext.mHandler);
					message.what = 37;
					message.sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		
		
		// Open Audi Dealer
		if(Wrapper.getShowDealerAudi() == 1)
		{
			// The dealer requests use codes 40 through 45, in the same order as the website
			// blocks.
			Wrapper.resetShowDealerAudi();
			if(GOFContext != null)
			{
				try
				{
					Message message = Message.obtain();
					message.setTarget(GOFContext.mHandler);
					message.what = 40;
					message.sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Open Bentley Dealer
		if(Wrapper.getShowDealerBentley() == 1)
		{
			Wrapper.resetShowDealerBentley();
			if(GOFContext != null)
			{
				try
				{
					Message message = Message.obtain();
					message.setTarget(GOFContext.mHandler);
					message.what = 41;
					message.sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Open Bugatti Dealer
		if(Wrapper.getShowDealerBugatti() == 1)
		{
			Wrapper.resetShowDealerBugatti();
			if(GOFContext != null)
			{
				try
				{
					Message message = Message.obtain();
					message.setTarget(GOFContext.mHandler);
					message.what = 42;
					message.sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Open Lamborghini Dealer
		if(Wrapper.getShowDealerLamborghini() == 1)
		{
			Wrapper.resetShowDealerLamborghini();
			if(GOFContext != null)
			{
				try
				{
					Message message = Message.obtain();
					message.setTarget(GOFContext.mHandler);
					message.what = 43;
					message.sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Open Porsche Dealer
		if(Wrapper.getShowDealerPorsche() == 1)
		{
			Wrapper.resetShowDealerPorsche();
			if(GOFContext != null)
			{
				try
				{
					Message message = Message.obtain();
					message.setTarget(GOFContext.mHandler);
					message.what = 44;
					message.sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Open VW Dealer
		if(Wrapper.getShowDealerVW() == 1)
		{
			Wrapper.resetShowDealerVW();
			if(GOFContext != null)
			{
				try
				{
					Message message = Message.obtain();
					message.setTarget(GOFContext.mHandler);
					message.what = 45;
					message.sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		
		if(Wrapper.getShowOpenFeint() == 1)
		{
			Wrapper.resetShowOpenFeint();
			if(GOFContext != null)
			{
				try
				{
					Message message = Message.obtain();
					message.setTarget(GOFContext.mHandler);
					message.what = 48;
					message.sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// The three score-upload flags post codes 51, 50 and 49, in block order.
		if(Wrapper.getUploadScoreBraking() == 1)
		{
			Wrapper.resetUploadScoreBraking();
			if(GOFContext != null)
			{
			    try
			    {
				    Message message = Message.obtain();
				    message.setTarget(GOFContext.mHandler);
				    message.what = 51;
				    message.sendToTarget();
			    } catch (Exception e)
			    {
		    		e.printStackTrace();
		    	}
			}
		}
		
		if(Wrapper.getUploadScoreSlalom() == 1)
		{
			Wrapper.resetUploadScoreSlalom();
			if(GOFContext != null)
			{
			    try
			    {
				    Message message = Message.obtain();
				    message.setTarget(GOFContext.mHandler);
				    message.what = 50;
				    message.sendToTarget();
			    } catch (Exception e)
			    {
		    		e.printStackTrace();
		    	}
			}
		}
		
		if(Wrapper.getUploadScoreTimeTrial() == 1)
		{
			Wrapper.resetUploadScoreTimeTrial();
			if(GOFContext != null)
			{
			    try
			    {
				    Message message = Message.obtain();
				    message.setTarget(GOFContext.mHandler);
				    message.what = 49;
				    message.sendToTarget();
			    } catch (Exception e)
			    {
		    		e.printStackTrace();
		    	}
			}
		}
    	
    	
    	
        try {
			// The engine receives the wall-clock time in milliseconds; an exception is printed,
			// and the frame still goes on to the screenshot check.
			Wrapper.renderstep(System.currentTimeMillis());
		} catch (Exception ex) {
			ex.printStackTrace();
		}     
    	
    	// javastuff for screenshots
    	if(Wrapper.getScreenshotFlag() == 1) {
    		printLog.printWarning("TAKE SCREENSHOT");
    		// Cleared before capturing, so if StoreScreenshot throws, the capture is not repeated
    		// on later frames.
    		Wrapper.resetScreenshotFlag();
    		// Runs after renderstep in the same frame, so it reads this frame before the buffers
    		// are swapped.
    		StoreScreenshot();
    	}
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) 
    {
    	printLog.printInformation("Surface changing... width: " + width + " height: " + height);
    	  	
    	// Only the first call initializes; initialized is set even when initialize throws, so a
    	// failed start is not retried.
    	if (!GLViewRenderer.initialized)
    	{
    	    // Do one-time initialization here.
    	    printLog.printInformation("Initializing Engine...");
			try {
		    	printLog.printInformation("Surface initializing... width: " + width + " height: " + height);
				Wrapper.initialize(width,height);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
    	    GLViewRenderer.initialized = true;
    	}
    	
    	// Runs on every size change, including the first one right after initialize.
    	Wrapper.resize(width,height);
    	
    	printLog.printInformation("Resizing...");
    	
    	// Stored after the engine call; StoreScreenshot reads these values, so captures match the
    	// current surface size.
    	surface_width = width;
    	surface_height = height;

    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
    	printLog.printInformation("Surface created");
    	
    	// Kept in a static field for StoreScreenshot; each newly created surface replaces the
    	// previous handle.
    	gl10 = gl;
    	
    	// Static flag on SCC that records that a GL surface now exists.
    	SCC._surface_created = true;
	}
}
