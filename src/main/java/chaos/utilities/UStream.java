package chaos.utilities;

import chaos.app.AppController;
import chaos.app.Controller;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
* A class used for reading and writing data within the Finder context
* The Finder is a FileDialog
*/
public class UStream
{
// last directory used, shared by all streams
private static String sDefaultDirectory = System.getProperty("user.dir");

/**
 * One reader and one writer per stream; each open method does nothing while its stream is still
 * open and returns false.
 */
private DataInputStream mReader = null;
private DataOutputStream mWriter = null;
private String mFileName = null;
private String mDirectory = null;
private File mLastFile = null;
private String mLastExtension = null;
private String mPictureName = null;
private String mPictureDirectory = null;
private int mFileVersion;
private boolean mFileIsNamed;
private boolean mFileIsSaved;

/**
* Answer if the input stream is open in this finder
*
* @return Input stream is open
*/
public boolean inputStreamOpen()
	{
	if (mReader == null)
		return false;
	else
		return true;
	}

/**
* Set the file name for this finder
*
* @param String fileName name will have underscores if not on Mac or Windows
*/
public void setFileName(String fileName)
	{
	mFileName = stripBlanks(fileName);
	}

/**
* Get the file name used by this finder
*
* @return String fileName
*/
public String getFileName()
	{
	return mFileName;
	}

/**
* Get the directory used by this finder
*
* @return String directory for reading
*/
public String getDirectory()
	{
	return mDirectory;
	}

/**
* Set the file version to the given int
*
* @param int file version version
*/
public void setFileVersion(int version)
	{
	mFileVersion = version;
	}

/**
* Get the file version for this finder
*
* @return int file version
*/
public int getFileVersion()
	{
	return mFileVersion;
	}

/**
* Set whether the file has been named
*
* @param boolean is named
*/
public void setFileIsNamed(boolean named)
	{
	mFileIsNamed = named;
	}

/**
* Get whether the file has been named
*
* @return boolean named state
*/
public boolean getFileIsNamed()
	{
	return mFileIsNamed;
	}

/**
* Set whether the file has been saved
*
* @param boolean save state
*/
public void setFileIsSaved(boolean saved)
	{
	mFileIsSaved = saved;
	}

/**
* Get the file saved flag used by this finder
*
* @return boolean saved state
*/
public boolean getFileIsSaved()
	{
	return mFileIsSaved;
	}

/**
* Get the writer for this finder
*
* @return DataOutputStream writer
*/
public DataOutputStream getWriter()
	{
	return mWriter;
	}

/**
* Constructor for UStream
*/
public UStream()
	{
	mReader = null;
	mWriter = null;
	mFileName = null;
	}

/**
* Open the input stream for this finder
*
* @return True if input was opened
*/
public boolean openInputStream(Frame frame, String targetTitle)
	{
	Controller controller = AppController.getInstance();
	File file = null;
	boolean fileFound = false;

	// A second call while a reader is open returns false without showing the dialog.
	if (mReader == null)
		{
		FileDialog fileDialog = new FileDialog(frame, targetTitle, FileDialog.LOAD);
		fileDialog.setLocation(controller.getWindowLeft(), controller.getWindowTop());
		if (sDefaultDirectory != null)
			{
			fileDialog.setDirectory(sDefaultDirectory);
			}
		fileDialog.show();
		if (fileDialog.getFile() != null)
			{
			mDirectory = fileDialog.getDirectory();
			sDefaultDirectory = mDirectory;
			// The name is kept without ".cfj" so a later save can add its own extension.
			mFileName = stripBlanks(stripExtension(fileDialog.getFile(), ".cfj"));
			file = new File(fileDialog.getDirectory(), fileDialog.getFile());
			try
				{
				mReader = new DataInputStream(new FileInputStream(file));
				fileFound = true;
				}
			catch (Exception except)
				{
				Controller.logException("IOStream " + except);
				}
			}
		// Disposal is skipped on MS Java, which keeps the dialog alive.
		if (!UFrame.isMSJava())
			{
			fileDialog.dispose();
			}
		}
	return fileFound;
	}

public boolean openInputStream(File theFile)
	{
	boolean fileFound = false;

	if (mReader == null)
		{
		// This open, unlike the dialog version, ignores any dialog and still updates the shared
		// default directory.
		mDirectory = theFile.getParent();
		sDefaultDirectory = mDirectory;
		mFileName = stripBlanks(stripExtension(theFile.getName(), ".cfj"));
		try
			{
			mReader = new DataInputStream(new FileInputStream(theFile));
			fileFound = true;
			}
		catch (Exception except)
			{
			Controller.logException("IOStream " + except);
			}
		}
	return fileFound;
	}

/**
* Open the output stream for this finder
*
* @return True if output was opened
*/
public boolean openOutputStream(Frame frame, String targetTitle, String extension)
	{
	boolean fileFound = false;

	if (mWriter == null)
		{
		boolean isPicture = false;
		// Picture files keep their own name and directory, so exporting an image never renames or
		// moves the data file.
		if ((extension.equals(".gif")) || (extension.equals(".png")) || (extension.equals(".jpg")))
			{
			isPicture = true;
			}
		FileDialog fileDialog = new FileDialog(frame, targetTitle, FileDialog.SAVE);

		// The dialog is placed 100 pixels right of and 60 pixels below the owner frame.
		Point pp = frame.getLocation();
		pp.x += 100;
		pp.y += 60;
		fileDialog.setLocation(pp);

		if (isPicture && (mPictureName != null))
			{
			fileDialog.setFile(mPictureName + extension);
			}
		else if (mFileName != null)
			{
			fileDialog.setFile(mFileName + extension);
			}

		if (isPicture && (mPictureDirectory != null))
			{
			fileDialog.setDirectory(mPictureDirectory);
			}
		else if (mDirectory != null)
			{
			fileDialog.setDirectory(mDirectory);
	 		}
		else if (sDefaultDirectory != null)
			{
			fileDialog.setDirectory(sDefaultDirectory);
			}
		fileDialog.show();
		if (fileDialog.getFile() != null)
			{
			if (isPicture)
				{
				mPictureName = stripExtension(fileDialog.getFile(), extension);
				mPictureDirectory = fileDialog.getDirectory();
				}
			else
				{
				// Saved names are not passed through stripBlanks, unlike names set through
				// setFileName or chosen on open.
				mFileName = stripExtension(fileDialog.getFile(), extension);
				mDirectory = fileDialog.getDirectory();
				sDefaultDirectory = mDirectory;
				}
			fileFound = openOutputStream(extension);
			}
		if (!UFrame.isMSJava())
			{
			fileDialog.dispose();
			}
		}
	return fileFound;
	}

/**
* Open only the output stream for this finder without
* showing the file dialog
*
* @return True if output was opened
*/
public boolean openOutputStream(String extension)
	{
	boolean fileFound = false;
	boolean isPicture = false;

   if ((extension.equals(".gif")) || (extension.equals(".png")) || (extension.equals(".jpg")))
		{
		isPicture = true;
		}
	// save the requested extension for later when closing the stream
	mLastExtension = extension;
	try
		{
		// If no name has been chosen yet, the null name is joined as the text "null" into the file
		// name.
		if (isPicture)
			mLastFile = new File(mPictureDirectory, mPictureName + extension);
		else
			mLastFile = new File(mDirectory, mFileName + extension);
		mWriter = new DataOutputStream(new FileOutputStream(mLastFile));
		fileFound = true;
		}
	catch (Exception except)
		{
		Controller.logException("IOStream " + except);
		}
	return fileFound;
	}

/**
* Close the input stream for this finder
*
* @return True is input was closed
*/
public boolean closeInputStream()
	{
	boolean opWorked = false;
	if (mReader != null)
		{
		try
			{
			mReader.close();
			mReader = null;
			opWorked = true;
			}
		catch (Exception except)
			{
			Controller.logException("IOStream " + except);
			}
		}
	return opWorked;
	}

/**
* Close the output stream for this finder
*
* @return True if output is closed
*/
public boolean closeOutputStream()
	{
	boolean opWorked = false;
	if (mWriter != null)
		{
		try
			{
			// The file and extension are reported to the controller only after a successful flush
			// and close; on failure mWriter stays set, so later opens are refused.
			mWriter.flush();
			mWriter.close();
			mWriter = null;
			// pass the written file and its extension to the controller
			AppController.getInstance().setFinderData(mLastFile, mLastExtension);
			opWorked = true;
			}
		catch (Exception except)
			{
			Controller.logException("IOStream " + except);
			}
		}
	return opWorked;
	}

/**
* Read a String from the input stream
*
* @return String
* @throws IOException
*/
public String readString() throws Exception
	{
	// These read and write calls throw if the matching stream is not open; values must be read in
	// the order they were written.
	return mReader.readUTF();
	}

/**
* Write a String to the output stream
*
* @param String string
* @throws IOException
*/
public void writeString(String aString) throws Exception
	{
	mWriter.writeUTF(aString);
	}

/**
* Read in a double
*
* @return double
* @throws IOException
*/
public double readDouble() throws Exception
	{
	return (mReader.readDouble());
	}

/**
* Write out a double
*
* @param Double double
* @throws IOException
*/
public void writeDouble(double aDouble) throws Exception
	{
	mWriter.writeDouble(aDouble);
	}

/**
* Read in an int
*
* @return int
* @throws IOException
*/
public int readInt() throws Exception
	{
	return (mReader.readInt());
	}

/**
* Write out an int
*
* @param int int
* @throws IOException
*/
public void writeInt(int aInt) throws Exception
	{
	mWriter.writeInt(aInt);
	}

/**
* Read in a boolean
*
* @return boolean
* @throws IOException
*/
public boolean readBoolean() throws Exception
	{
	return (mReader.readBoolean());
	}

/**
* Write a boolean
*
* @param boolean
* @throws IOException
*/
public void writeBoolean(boolean aBool) throws Exception
	{
	mWriter.writeBoolean(aBool);
	}

/**
 * On Mac and Windows names are unchanged; elsewhere "my plot" becomes "my_plot".
 */
private String stripBlanks(String aString)
	{
	// replace blanks with underscores in non-mac and non-win environments
	if (UFrame.isMac() || UFrame.isWindows() || (aString == null))
		return aString;
	String newString = "";
	for (int index = 0; index < aString.length(); index++)
		{
		if (aString.charAt(index) != ' ')
			newString += aString.charAt(index);
		else
			newString += "_";
		}
	return newString;
	}

/**
 * Strips a case-insensitive extension only when at least one character precedes the dot; "a.CFJ"
 * becomes "a", while ".cfj" and "x.cfjx" are unchanged.
 */
private String stripExtension(String aFileName, String extension)
	{
	if ((aFileName == null) || (extension == null))
		return aFileName;

	// may not have an extension
	int nameLen = aFileName.length();
	int extLen = extension.length();

   // may not have an name
	if (nameLen < (extLen + 1) || extLen == 0)
		return aFileName;

   // may have an quirky extension
   if (aFileName.charAt(nameLen - extLen) != '.')
		return aFileName;

   // strip for a case-insensitive match to foo.extension
	if (aFileName.substring(nameLen - extLen, nameLen).equalsIgnoreCase(extension))
		return aFileName.substring(0, nameLen - extLen);
	else
		return aFileName;
	}
}
