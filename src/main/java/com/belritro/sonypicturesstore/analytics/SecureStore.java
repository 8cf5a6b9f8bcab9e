/*
 * Keeps app preferences and one access token. Int, float and boolean values go through one private
 * SharedPreferences file and default to 0 or false when absent. The token is AES-encrypted with a
 * key serialized to "secret.bin" in app-private storage, and written to "sps.ACCESS_TOKEN" as a
 * four-byte length followed by the ciphertext. After first use, both the key and the decrypted
 * token are held in static fields, so later calls skip reading those files.
 */
package com.belritro.sonypicturesstore.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SecureStore
{
	/**
	 * Set lazily by loadSecretKey. It stays null if reading and generating both fail; encrypt and
	 * decrypt then throw, and the token methods catch that.
	 */
	private static SecretKey secretKey = null;
	/**
	 * In-memory copy of the token. While it is non-null, loadAccessToken returns it without
	 * reading the file.
	 */
	private static String accessToken = null;

	public static final int getIntPref(Context context, String pref)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("com.belritro.sonypicturesstore.SHARED_PREF_NAME", Context.MODE_PRIVATE);

		int result = 0;
		// A stored value of another type makes getInt throw ClassCastException, so the default 0
		// is returned instead.
		try
		{
			result = sharedPref.getInt(pref, 0);
		}
		catch (ClassCastException cce)
		{
			cce.printStackTrace();
		}
		return result;
	}
	
	public static String getAccessToken()
	{
		return accessToken;
	}

	public static final void putFloat(Context context, String pref, float value)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("com.belritro.sonypicturesstore.SHARED_PREF_NAME", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putFloat(pref, value);
		editor.commit();
	}

	public static final void putInt(Context context, String pref, int value)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("com.belritro.sonypicturesstore.SHARED_PREF_NAME", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(pref, value);
		editor.commit();
	}

	public static final void putBoolean(Context context, String pref, boolean value)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("com.belritro.sonypicturesstore.SHARED_PREF_NAME", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(pref, value);
		editor.commit();
	}

	public static final float getFloatPref(Context context, String pref)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("com.belritro.sonypicturesstore.SHARED_PREF_NAME", Context.MODE_PRIVATE);

		// Unlike getIntPref, a stored value of another type is not caught here.
		return sharedPref.getFloat(pref, 0);
	}

	public static final boolean getBooleanPref(Context context, String pref)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("com.belritro.sonypicturesstore.SHARED_PREF_NAME", Context.MODE_PRIVATE);

		return sharedPref.getBoolean(pref, false);
	}

	private static final void loadSecretKey(Context context)
	{
		if (secretKey == null)
		{
			try
			{
				// Any failure here, such as the file not existing yet on first run, falls through
				// to generating a new key.
				FileInputStream fis = context.openFileInput("secret.bin");
				ObjectInputStream ois = new ObjectInputStream(fis);

				secretKey = (SecretKey) ois.readObject();
				ois.close();
			}
			catch (Exception e)
			{
				// If it's not generated yet, generate it.
				e.printStackTrace();

				try
				{
					KeyGenerator kgen = KeyGenerator.getInstance("AES");
					SecureRandom sr = new SecureRandom();

					// The 128-bit key is written to the file so that later runs reuse it and can
					// still decrypt tokens saved earlier.
					kgen.init(128, sr);
					secretKey = kgen.generateKey();

					FileOutputStream fos = context.openFileOutput("secret.bin", Context.MODE_PRIVATE);
					ObjectOutputStream oos = new ObjectOutputStream(fos);

					oos.writeObject(secretKey);
					oos.close();
				}
				catch (Exception e2)
				{
					// Returning here leaves secretKey null.
					return;
				}
			}
		}
	}

	private static final String decrypt(byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getEncoded(), "AES");
		// The same "AES" transformation is used as in encrypt, so both directions get the
		// provider's same default mode and padding.
		Cipher cipher = Cipher.getInstance("AES");

		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		String originalString = new String(cipher.doFinal(encrypted));

		return originalString;
	}

	private static final byte[] encrypt(String stringValue) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getEncoded(), "AES");
		Cipher cipher = Cipher.getInstance("AES");

		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		// getBytes uses the platform default charset, which matches new String in decrypt.
		byte[] encrypted = cipher.doFinal(stringValue.getBytes());
		return encrypted;
	}

	public static final String loadAccessToken(Context context)
	{
		try
		{
			if (accessToken == null)
			{
				loadSecretKey(context);

				FileInputStream fis = context.openFileInput("sps.ACCESS_TOKEN");

				DataInputStream dis = new DataInputStream(fis);

				int length = dis.readInt();

				// A length of 0 is what saveAccessToken(null) writes. A cleared token therefore
				// returns "" and accessToken stays null, so the file is read again on the next
				// call.
				if (length < 1)
				{
					fis.close();
					return "";
				}
				
				byte[] b = new byte[length];
				dis.read(b, 0, length);
				dis.close();

				// decryption
				accessToken = decrypt(b);
			}

			return accessToken;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, such as a missing token file or a missing key, yields "" rather than
			// null.
			return "";
		}
	}

	public static final void saveAccessToken(Context context, String value)
	{
		try
		{
			if (value == null)
			{
				accessToken = null;
				
				// Opening in MODE_PRIVATE replaces the previous contents, so only the zero length
				// remains.
				FileOutputStream fos = context.openFileOutput("sps.ACCESS_TOKEN", Context.MODE_PRIVATE);
	
				// Write length of packet
				DataOutputStream dos = new DataOutputStream(fos);
				dos.writeInt(0);
				dos.flush();
				dos.close();
				return;
			}
			
			loadSecretKey(context);

			FileOutputStream fos = context.openFileOutput("sps.ACCESS_TOKEN", Context.MODE_PRIVATE);

			accessToken = value;
			// encryption
			byte[] b = encrypt(value);
			// Write length of packet
			DataOutputStream dos = new DataOutputStream(fos);
			// loadAccessToken reads this prefix back with readInt to size its buffer.
			dos.writeInt(b.length);
			dos.write(b);
			dos.flush();
			dos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
