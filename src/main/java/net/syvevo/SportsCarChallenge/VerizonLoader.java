/*
 * Startup activity that makes sure the asset folder "FMOD" has been copied into app-specific
 * external storage before it launches the SCC activity. onCreate looks for a stamp file inside
 * SCC_CONTENT. If the stamp is there, the game starts at once; otherwise a Task shows a progress
 * dialog and runs CopyFMODFiles on a worker thread. Every failure posts a message whose what code
 * (1 to 7) goes through mHandler to showDialog, and onCreateDialog turns it into an error dialog.
 * The stamp is written only after every listed asset has been copied, so its presence marks a
 * finished copy.
 */
package net.syvevo.SportsCarChallenge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import net.syvevo.SportsCarChallenge.LocalizationService.Languages;

public class VerizonLoader extends Activity 
{	 
   /**
    * Dialog ids kept well above the error codes 1 to 7. The handler passes on only codes 0 to 10,
    * so a message can never open the quit or progress dialog.
    */
   private static final int DIALOG_EXIT_ID = 1010;
   private static final int DIALOG_TASKING = 1011;
   
   /**
    * Set by Task once CopyFMODFiles returns, whether the copy succeeded or not. Being static, it
    * belongs to the class rather than to one activity instance.
    */
   private static boolean mTaskComplete = false;
   ProgressDialog mLoadingDialog;
   
   /**
    * Built while the activity is constructed on the main thread, so messages sent from the worker
    * thread reach showDialog on the UI thread. A message with what 0 passes the range check and
    * ends up in the "unknown error" default of onCreateDialog.
    */
   public Handler mHandler = new Handler() 
   {
	    public void handleMessage(Message msg) 
	    {
	        if (msg.what >= 0 && msg.what <= 10)
		    	showDialog(msg.what);
	    }
	};
   
   private final int packageSize = 160;
   
   /**
    * Asset subfolder whose entries are listed and copied. It is also the prefix of every path
    * opened with assetManager.open.
    */
   private final String type = "FMOD";
   
   /**
    * Streams the data in 1 KiB chunks until read returns -1. It neither flushes nor closes the
    * streams; the callers' try-with-resources blocks do that.
    */
   private void copyFile(InputStream in, OutputStream out) throws IOException
   {
       byte[] buffer = new byte[1024];
       int read;
       
       while ((read = in.read(buffer)) != -1)
         out.write(buffer, 0, read);
   }
   
   private void CopyFMODFiles()
   {
       final File externalStorage = getExternalFilesDir(null);
       
       // getExternalFilesDir returns null when shared storage is unavailable, which is reported as
       // code 1 and nothing else is attempted.
       if (externalStorage == null)
       {
       	try
   		{
			Message message = Message.obtain();
			message.setTarget(mHandler);
			message.what = 1;
			message.sendToTarget();
   		} 
   		catch (Exception e1) 
       	{
			e1.printStackTrace();
		}
       }
       else
       {
	       // getUsableSpace returns a long that is widened to float here. The lost precision is
	       // negligible for a comparison against roughly 168 MB.
	       final float freeSpace = externalStorage.getUsableSpace();
	       final float neededFreeSpace = packageSize * 1024 * 1024;
	       
	       if (freeSpace < neededFreeSpace)
	       {
		        try
				{
					Message message = Message.obtain();
					message.setTarget(mHandler);
					message.what = 2;
					message.sendToTarget();
				} 
				catch (Exception e1) 
		       	{
					e1.printStackTrace();
				}
	       }
	       else
	       {
		       final AssetManager assetManager = getAssets();
		
		       String[] files = null;
		
		       try 
		       {
		           // An empty listing posts code 3 and returns, and an IOException from list posts
		           // code 7. Past this try block, files is therefore a non-empty array.
		           files = assetManager.list(type);
		
		           if (files.length == 0)
		           {
			        	try
						{
							Message message = Message.obtain();
							message.setTarget(mHandler);
							message.what = 3;
							message.sendToTarget();
						} 
						catch (Exception e1) 
				       	{
							e1.printStackTrace();
						}
			        	
			        	return;
		           }
		       } 
		       catch (IOException e) 
		       {
		           try
					{
						Message message = Message.obtain();
						message.setTarget(mHandler);
						message.what = 7;
						message.sendToTarget();
					} 
					catch (Exception e1) 
			       	{
						e1.printStackTrace();
					}
		           
		           return;
		       }
		
		       // The leading and trailing slashes resolve to the same child folder that
		       // FMODCheckFileExsist builds from "SCC_CONTENT".
		       File newFolder = new File(externalStorage,"/SCC_CONTENT/");
		       boolean newFolderExists = newFolder.exists();
		
		       // A missing folder means a first run: create it, copy, stamp. An existing folder
		       // without a stamp means an earlier copy stopped partway, so every file is copied
		       // again over what is there.
		       if (!newFolderExists)
		       {
		           boolean success = newFolder.mkdirs();
		           
		           if (success)
		           {
		               for (String file : files)
		               {
		                   // The destination path joins the folder's toString with the asset name,
		                   // so an existing file of that name is overwritten.
		                   try (InputStream in = assetManager.open(type + "/" + file);
		                        OutputStream out = new FileOutputStream(newFolder + "/" + file))
		                   {
		                       copyFile(in, out);
		                       // On the first copy failure the loop returns after posting code 5,
		                       // so no stamp is written and the next launch retries the copy.
		                       out.flush();
		                   }
		                   catch(IOException e)
		                   {
		                       try
							    {
									Message message = Message.obtain();
									message.setTarget(mHandler);
									message.what = 5;
									message.sendToTarget();
								} 
								catch (Exception e1) 
						       	{
									e1.printStackTrace();
								}
		                       
		                       return;
		                   }
		               }
		               
		               // The stamp file marks a completed copy.
		               File checkFile = new File(newFolder,"fmod_stamp_1045.txt");
		
		               // If stamp creation fails, code 6 is posted and the game is not started.
		               if (!checkFile.exists())
		               {
		                   try
		                   {
		                       checkFile.createNewFile();
		                   }
		                   catch (IOException e)
		                   {
		                       try
							    {
									Message message = Message.obtain();
									message.setTarget(mHandler);
									message.what = 6;
									message.sendToTarget();
								} 
								catch (Exception e1) 
						       	{
									e1.printStackTrace();
								}
		                       
		                       e.printStackTrace();
		                       return;
		                   }
		               }
		               
		               startGame();
		           }
		           else
		           {
		        	    // mkdirs returned false, so the folder could not be created; code 4 is
		        	    // reported.
		        	    try
						{
							Message message = Message.obtain();
							message.setTarget(mHandler);
							message.what = 4;
							message.sendToTarget();
						} 
						catch (Exception e1) 
				       	{
							e1.printStackTrace();
						}
		           }
		       }
		       else
		       {
		           File checkFile = new File(newFolder, "fmod_stamp_1045.txt");
		           
		           boolean isCompleted = checkFile.exists();
		
		           // Already copied on an earlier run. onCreate normally catches this case before
		           // the task starts.
		           if (isCompleted)
		           {
		        	   // All is ok, start the game.
		        	   startGame();
		           }
		           else
		           {
		        	   // The copy is not completed. 
		        	   
		        	   for (String file : files)
		               {
		                   try (InputStream in = assetManager.open(type + "/" + file);
		                        OutputStream out = new FileOutputStream(newFolder + "/" + file))
		                   {
		                       copyFile(in, out);
		                       out.flush();
		                   }
		                   catch(IOException e)
		                   {
		                       try
							    {
									Message message = Message.obtain();
									message.setTarget(mHandler);
									message.what = 5;
									message.sendToTarget();
								} 
								catch (Exception e1) 
						       	{
									e1.printStackTrace();
								}
		                       
		                       e.printStackTrace();
		                       // As above, an incomplete copy gets no stamp.
		                       return;
		                   }
		               }
		
		        	   // Unlike the first-run branch, a failure here does not return. The exists
		        	   // check below then keeps the game from starting.
		        	   try
	                   {
		        		   checkFile.createNewFile();
	                   }
	                   catch (IOException e)
	                   {
	                       try
						    {
								Message message = Message.obtain();
								message.setTarget(mHandler);
								message.what = 6;
								message.sendToTarget();
							} 
							catch (Exception e1) 
					       	{
								e1.printStackTrace();
							}
	                       
	                       e.printStackTrace();
	                   }
		        	   
		        	   if (checkFile.exists())
		        	   {
		        		   // All is ok, start the game.
		        		   startGame();
		        	   }
		           }
		       }
	       }
       }
   }
   
   /**
    * Returns true only when both the SCC_CONTENT folder and its stamp file exist. When storage is
    * unavailable it posts code 1 and returns false, so onCreate still starts the Task.
    */
   private boolean FMODCheckFileExsist()
   {
       boolean fileExsist = false;
       
       File externalStorage = getExternalFilesDir(null);
       
       if (externalStorage == null)
       {
		    try
			{
				Message message = Message.obtain();
				message.setTarget(mHandler);
				message.what = 1;
				message.sendToTarget();
			} 
			catch (Exception e1) 
	       	{
				e1.printStackTrace();
			}
       }
       else
       {
    	   File newFolder = new File(externalStorage,"SCC_CONTENT");
    	   
           boolean folderExsist = newFolder.exists();
    
           if (folderExsist)
           {
        	   File checkFile = new File(newFolder,"fmod_stamp_1045.txt");
               boolean checkFileExsist = checkFile.exists();
        
               if (checkFileExsist)
            	   fileExsist = true;
           }
       }
       
       return fileExsist;
   }

   /**
    * Anything not listed falls through to chinese, for example "ja" or "zh". Only "de", "gb",
    * "en", "fr", "es", "it", "pl" and "ru" map to the other languages.
    */
   private Languages GetLanguage(String languageCode)
   {
       Languages ret = Languages.english;
       if (languageCode.compareTo("de") == 0)
           ret = Languages.german;
       else if(languageCode.compareTo("gb") == 0 || languageCode.compareTo("en") == 0)
           ret = Languages.english;
       else if (languageCode.compareTo("fr") == 0)
           ret = Languages.french;
       else if (languageCode.compareTo("es") == 0)
           ret = Languages.spanish;
       else if (languageCode.compareTo("it") == 0)
           ret = Languages.italian;
       else if (languageCode.compareTo("pl") == 0)
           ret = Languages.polish;
       else if (languageCode.compareTo("ru") == 0)
           ret = Languages.russian;
       else
           ret = Languages.chinese;

       return ret;
   }
    
   @Override
   public void onCreate(Bundle savedInstanceState) 
   {
	   super.onCreate(savedInstanceState);
	   
	   setContentView(R.layout.scc_main);
	   
	   // The check runs on the UI thread. Only the copy itself is moved to the background Task.
	   boolean fmodExist = FMODCheckFileExsist();
	   
	   if (fmodExist)
	   		startGame();
	   else
	   	(new Task()).execute();
   }
   
   /**
    * showDialog calls this once per id and reuses the created dialog afterwards. An error dialog's
    * text is therefore fixed the first time that code is shown.
    */
   @Override
    protected Dialog onCreateDialog(int id) 
    {
      AlertDialog dialog;
      switch(id) 
      {
      case DIALOG_EXIT_ID:
      {    	  
    	  String MessageWhatToDoInside = "";
    	  String yesText = "";
    	  String noText = "";
    	  
    	    // The quit text follows the device locale as it is when the dialog is first created.
    	    Languages mCurrentLanguage = GetLanguage(Locale.getDefault().getLanguage());
    	    switch (mCurrentLanguage)
		    {
				case english:
					MessageWhatToDoInside = "Are you sure you want to quit?";
					yesText = "Yes";
					noText = "No";
				break;
		        case french:
		    		MessageWhatToDoInside = "Êtes-vous sûr de vouloir quitter ?";
		            yesText = "Oui";
					noText = "Non";
		            break;
		        case german:
		            MessageWhatToDoInside = "Wirklich beenden?";
		            yesText = "Ja";
					noText = "Nein";
		            break;
		        case italian:
		            MessageWhatToDoInside = "Sei sicuro di voler uscire?";
		            yesText = "Sì";
					noText = "No";
		            break;
		        case polish:
		            MessageWhatToDoInside = "Czy na pewno chcesz wyjść?";
		            yesText = "Tak";
					noText = "Nie";
		            break;
		        case russian:
		            MessageWhatToDoInside = "Вы действительно хотите выйти из игры?";
		            yesText = "Да";
					noText = "Нет";
		            break;
		        case spanish:
		            MessageWhatToDoInside = "¿Estás seguro de que deseas salir?";
		            yesText = "Si";
					noText = "No";
		            break;
		       case chinese:
		       default:
		            MessageWhatToDoInside = "你确定要退出吗？";
		            yesText = "是";
		            noText = "不是";
		    	   break;
		    }
    	    
    	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    builder.setMessage(MessageWhatToDoInside)
    	           .setCancelable(false)
    	           .setPositiveButton(yesText, 
    	        		   new DialogInterface.OnClickListener() 
    	        		   		{
                                	public void onClick(DialogInterface dialog, int id) 
                                	{
                                		VerizonLoader.this.finish();
                                		// After finish, the whole process is killed, not just this
                                		// activity.
                                		android.os.Process.killProcess(android.os.Process.myPid());
                                	}
    		                   	})
    	           .setNegativeButton(noText, 
    	        		   new DialogInterface.OnClickListener() 
    	        		   		{
    	        			   		public void onClick(DialogInterface dialog, int id) 
    	        			   		{
                                		dialog.cancel();
                                	}
    		                   	});
    	    dialog = builder.create();
          break;
      }

      case DIALOG_TASKING:
      {
    	  // The progress text is English only, unlike the quit dialog.
    	  mLoadingDialog = new ProgressDialog(VerizonLoader.this);
    	  mLoadingDialog.setMessage("Preparing for the first start...");
    	  mLoadingDialog.setCancelable(false);
    	  dialog = mLoadingDialog;
    	  break;
      }
      default:
      {
    	  // Error dialogs arrive while the progress dialog is still up, so it is dismissed first
    	  // to leave the error visible.
    	  dismissDialog(DIALOG_TASKING);
    	  
    	  // The id is appended as text, so code 5 gives "Code: 0x37767005" followed by "-can't
    	  // copy files-".
    	  String MessageWhatToDoInside = "An error occured!\nCode: 0x3776700" + String.valueOf(id) + "\n";
    	  
    	  switch (id)
    	  {
    	  case 1:
    		  MessageWhatToDoInside += "-need rights to access a sd card-";
    		  break;
    	  case 2:
    		  MessageWhatToDoInside += "-not enough memory on sd card-";
    		  break;
    	  case 3:
    		  MessageWhatToDoInside += "-no fmod data found-";
    		  break;
    	  case 4:
    		  MessageWhatToDoInside += "-needed folders can't be created-";
    		  break;
    	  case 5:
    		  MessageWhatToDoInside += "-can't copy files-";
    		  break;
    	  case 6:
    		  MessageWhatToDoInside += "-can't read the stamp file-";
    		  break;
    	  case 7:
    		  MessageWhatToDoInside += "-error reading fmod data-";
    		  break;
    	  default:
    		  MessageWhatToDoInside += "-unknown error-";
    		  break;  
    	  }
    	  
    	  AlertDialog.Builder error = new AlertDialog.Builder(this);
    	  error.setMessage(MessageWhatToDoInside)
              .setCancelable(false)
              .setPositiveButton("OK", 
           		   new DialogInterface.OnClickListener() 
           		   		{
                           	// OK only finishes the activity, so a later launch runs the check and
                           	// copy again.
                           	public void onClick(DialogInterface dialog, int id) 
                           	{
                           		VerizonLoader.this.finish();		
                           	}
		                })
              ;
	    		    dialog = error.create();
	    		    break;	    	
      }
      }
      
      return dialog;
    }

    @Override
   public boolean onKeyUp (int keyCode, KeyEvent msg)
   {
	   // The back key is consumed on key up and asks for confirmation through the localized quit
	   // dialog.
	   if (keyCode == KeyEvent.KEYCODE_BACK)
	   {
		     showDialog(DIALOG_EXIT_ID);
		     return true;
	   }
	   
	   return false;
   }
   
   private void startGame()
   {
	    // SCC receives the content folder as an absolute path ending in a slash, under the
	    // "DataDirectory" extra. finish then removes the loader from the back stack.
	    final Intent intent = new Intent(this, SCC.class);
	    String path = getExternalFilesDir(null).getAbsolutePath() + "/SCC_CONTENT/";
   	   	intent.putExtra("DataDirectory", path);
	    startActivity(intent);
	    finish();
   }
   
   /**
    * onPreExecute shows the progress dialog on the UI thread, doInBackground performs the copy,
    * and onPostExecute removes the dialog on the UI thread.
    */
   private final class Task extends AsyncTask<Void, Void, Void>
   {
		@Override
		protected Void doInBackground(Void... ignored) 
		{
			// do the actual work in a worker thread
			CopyFMODFiles();
			mTaskComplete = true;
			return null;
		}
		
		@Override
		protected void onPostExecute(Void ignored) 
        {
			// Reached after every outcome, both success and the early returns that post error
			// codes.
			dismissDialog(DIALOG_TASKING);
        }
		
		@Override
		protected void onPreExecute()  
		{
            showDialog(DIALOG_TASKING);
		}
    }
}
