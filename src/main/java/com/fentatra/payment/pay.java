/*
 * Wraps a native payment library reached through JNI. Static initialisation loads the shared
 * libraries in a fixed order. The constructor then makes sure a SQLite database file exists in the
 * app's databases folder, copying it from a bundled raw resource when it cannot be opened, and
 * passes that directory and the merchant credentials to initwebpay. Several of the native methods
 * take a Bluetooth socket. finalize calls releasewebpay when the object is collected, and
 * getPayErrorUtf8 re-decodes the last native error message as UTF-8.
 */
package com.fentatra.payment;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.com.fentatra.webpaypluginapi.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class pay 
{
    private static String DATABASE_FILE_NAME = "se.sqlite";
    /**
     * Empty until a constructor sets it; databaseExists and copyDatabaseFromResources both build
     * their paths from it.
     */
    private static String DATABASE_DIR = "";
    private Activity activity;
    private String merchantCode;
    private String terminalCode;
    private String secretKey;
  
    /**
     * JNI entry points bound to the libraries loaded in the static block; a call fails unless that
     * block succeeded.
     */
    public native PayError GetPayError();
    public native OrderResult CreateOrderClientCP(int i, String str, String str2, String str3, OrderCallback callObj);
    public native int DeleteOhterVal();
    public native PayResult2 doCardIn(BluetoothSocket socket, boolean flag, int i, String str, String pinBlock, String readerTestData);
    public native PayResult2 doecardsale(BluetoothSocket socket, String str, String str2, String str3, String str4, String str5, String str6, String str7);
    public native PayResult2 dowebpaysale(BluetoothSocket socket, String str, String str2, String str3, String str4, String str5);
    public native int initwebpay(PayInitParams initParams, int i);
    public native int releasewebpay();

    static {
    	
        // The libraries load in this order; if one is missing, loadLibrary throws
        // UnsatisfiedLinkError and the class cannot be initialised.
        System.out.println("pay static:iconv");
        System.loadLibrary("iconv");
        System.out.println("pay static:gnustl_shared");
        System.loadLibrary("gnustl_shared");
		System.out.println("pay static:curl");
		System.loadLibrary("curl");
		System.out.println("pay static:jsoncppr2");
		System.loadLibrary("jsoncppr2");
		System.out.println("pay static:trctld");
		System.loadLibrary("trctld");
        System.out.println("pay static:payment");
        System.loadLibrary("payment");
        System.out.println("pay static:tmain");
        System.loadLibrary("tmain");
    }
    
    /**
     * Stores the credentials, prepares the database and initialises the native library. The
     * initwebpay result is only printed, so construction continues whatever it returns.
     */
    public pay(Activity activity, String secretKey, String merchantCode, String terminalCode, String appName)
    {
        System.out.println("pay::pay");
       
        this.activity = activity;
        this.merchantCode = merchantCode;
        this.terminalCode = terminalCode;
        this.secretKey = secretKey;
        
        // This field is static, so the latest instance sets the path for all: the app's own
        // databases folder.
        DATABASE_DIR = activity.getDatabasePath(DATABASE_FILE_NAME).getParent() + "/";
        
        // A database that cannot be opened read-only counts as absent and is replaced by the
        // bundled copy; a copy failure is rethrown as an Error.
        if (!databaseExists())
        {
            try
            {  
                copyDatabaseFromResources();
            }
            catch (IOException e)
            {
                throw new Error("Error copying database");
            }
        }
        
        PayInitParams initParams = new PayInitParams();
        initParams.databaseDir = DATABASE_DIR;
        initParams.merchantCode = merchantCode;
        initParams.terminalCode = terminalCode;
        initParams.secretKey = secretKey;
        
        System.out.println("initwebpay ndkcall");
        int ret = initwebpay(initParams, 1);
        System.out.println("initwebpay ret=" + ret);
    }
  
    /**
     * Releases native state when the garbage collector finalises this object; the collector
     * decides when that happens, or whether it happens at all.
     */
    @Override
    public void finalize()
    {
        int ret = releasewebpay();
        System.out.println("releasewebpay ret=" + ret);
    }
    
    /**
     * Returns true only when the file opens as a read-only SQLite database; an open failure is
     * swallowed and counts as false.
     */
    private boolean databaseExists()
    {
        SQLiteDatabase db = null;

        try
        {
            db = SQLiteDatabase.openDatabase(DATABASE_DIR + DATABASE_FILE_NAME, null, SQLiteDatabase.OPEN_READONLY);
        }
        catch (SQLiteException e)
        {
        
        }
        
        if (db != null)
        {
            db.close();
        }

        return db == null ? false : true;
    }

    /**
     * Returns 1 if a system library exists at the first path, 2 if only the second exists, and 0
     * if neither exists.
     */
    private static int getBluetoothStackType()
    {
        if (new File("/system/lib/libbluetooth.so").exists())
        {
            return 1;
        }
        else if (new File("/system/lib/hw/bluetooth.default.so").exists())
        {
            return 2;
        }

        return 0;
    }

    /**
     * Makes the same checks in the same order as getBluetoothStackType, but as an instance method.
     */
    private int queryBluetoothStackType()
    {
        if (new File("/system/lib/libbluetooth.so").exists())
        {
            return 1;
        }
        else if (new File("/system/lib/hw/bluetooth.default.so").exists())
        {
            return 2;
        }

        return 0;
    }

    /**
     * Copies the bundled raw resource into DATABASE_DIR in 8 KB chunks, creating the last
     * directory level if it is absent. If reading or writing fails, both streams are closed, the
     * partial file is deleted and the IOException is rethrown.
     */
    private void copyDatabaseFromResources() throws IOException
    {
        String databaseFilenames = DATABASE_DIR + DATABASE_FILE_NAME;
        System.out.println("pay databaseFilenames:" + databaseFilenames);
        
        File dir = new File(DATABASE_DIR);
        if (!dir.exists())
        {
            dir.mkdir();
        }
        
        FileOutputStream fos = null;
        try{
            fos = new FileOutputStream(databaseFilenames);
           } catch (FileNotFoundException e){
            e.printStackTrace();
           }

        // the bundled database is packaged under this resource id
        InputStream is = activity.getResources().openRawResource(R.anim.back_in);
        
        byte[] buffer = new byte[8192];
        int length;
		try {
			// read returns -1 at end of stream, which ends the loop.
			while ((length = is.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
				fos.flush();
			}
		} catch (IOException e) {
			try {
				is.close();
				fos.close();
			} catch (IOException closeError) {
				closeError.printStackTrace();
			}
			new File(databaseFilenames).delete();
			throw e;
			
		}

        try
        {
            is.close();
            fos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Treats the native message as if each char held one UTF-8 byte: taking its ISO-8859-1 bytes
     * recovers those bytes, which are then decoded as UTF-8. For example, 0xC3 0xA9 arriving as
     * two chars comes back as the single character é. errorMessage must not be null.
     */
    public PayError getPayErrorUtf8()  throws UnsupportedEncodingException {
    	PayError payError = GetPayError();
    	String errorMessage = payError.errorMessage.toString();
    	payError.errorMessage = new String(errorMessage.getBytes("ISO-8859-1"),"UTF-8");
    	return payError;
    }

}
