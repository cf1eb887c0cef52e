/*
 * Plays a fixed AMR file from external storage by decoding it frame by frame into PCM and
 * streaming it through an AudioTrack on this thread. It skips a 6-byte head, which matches the
 * "#!AMR\n" head that AmrRecordThread writes, then reads 13-byte frames and decodes each into 320
 * bytes of 16-bit mono samples. It writes every frame until the end of the file, and the track is
 * stopped on the way out.
 */
package com.vallavex.guancha.record;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Environment;

import com.vallavex.guancha.tools.L;
import com.opaque.project.AmrCodec;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AmrPlayThread extends Thread {
	private InputStream mInputStream;
	private static final String tag = "AmrPlayThread";
	MediaPlayer mediaPlayer = null;
	private String tempFile = Environment.getExternalStorageDirectory().getPath()+"/test.amr";
	@Override
	public void run() {
		super.run();
		
		L.d(tag, "read and play.....");

		int handle;
		handle=AmrCodec.nbInit();
		byte []pcmbuffer;
		byte []armbuffer;
		int decodelen;
		// The 32000-byte buffer holds two seconds: 8000 samples a second at 2 bytes each is 16000
		// bytes a second.
		AudioTrack track=new AudioTrack(AudioManager.STREAM_MUSIC,8000,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT,32000,AudioTrack.MODE_STREAM);
	    track.play();
	    armbuffer=new byte[13];
	    pcmbuffer=new byte[320];
	    try {
			mInputStream  = new FileInputStream(tempFile);
			int read=0;
			byte file_head[]=new byte[6];
			// 跳过文件头
			mInputStream.read(file_head);
			while (true) {
				read = mInputStream.read(armbuffer);
				if (read==-1) break; 
				decodelen=AmrCodec.nbDecode(handle,armbuffer,13,pcmbuffer,320);
				L.d(tag,"read:" + read + "      decode:"+decodelen);  
				// 320 bytes are 160 samples, 20 ms of sound at 8000 Hz; the full block is written
				// whatever nbDecode returned.
				track.write(pcmbuffer,0,320);
				
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
	       // Runs on normal end and after a caught error alike.
	       track.stop();    
		}
	}
}
