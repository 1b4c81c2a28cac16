/*
 * Uploads the files queued on a job's transfer list to a store server from a background thread,
 * retrying whole passes and reporting the start and end to the job. For each file, a server
 * address comes from UploadInfo, and the file is streamed as a raw HTTP POST over a plain socket.
 * On a 200 reply carrying storeServerFileName, the file is then registered through
 * FileBlogUploadByClient. A job left part-way (progress neither 0 nor 100) first asks the server
 * by HEAD how many bytes it holds, then sends only the rest in append mode.
 */
package tv.drarazo.LiveStores.Upload;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

import tv.drarazo.LiveStores.Http.HttpException;
import tv.drarazo.LiveStores.Lib.ConfigInfo;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LogFile;

public class UploadTask extends
		AsyncTask<Void, Integer, Boolean>
{
	String TAG = "UploadTask";
	/**
	 * Job whose transfer list, sizes, progress and pause flag each pass reads and updates; set
	 * once by the constructor.
	 */
	UploadJob mJob;
	static int nTest = 1;
		
	public UploadTask(UploadJob job)
	{		
		mJob = job;
	}
	@Override
	public void onPreExecute()
	{
		// Runs on the main thread before doInBackground, so the job is marked started before any
		// bytes go out.
		mJob.notifyTransferStarted();
		super.onPreExecute();
	}
	
	/**
	 * Runs one pass of uploadFile and turns any exception, including socket errors and an
	 * interrupted pause, into false after logging it, so the retry loop in doInBackground keeps
	 * going instead of ending the task.
	 */
	private boolean UploadAgain()
	{
		boolean bIsOK = false;
		try
		{
			bIsOK = uploadFile(mJob);
		}
		catch (IOException e)
		{
			LogFile.v("Upload file failed reason (IOExption) -> " + e.getMessage());
			// 释放资源（主要是堆栈数据）
			System.gc();
		}
		catch (Exception e)
		{
			LogFile.v("Upload file failed reason (Exception) -> " + e.getMessage());
			// 释放资源（主要是堆栈数据）
			System.gc();
		}	
		return bIsOK;
	}
	@Override
	public Boolean doInBackground(Void... params)
	{
		
		Boolean bIsOK = false;
		
		// Up to 30 passes, stopping at the first that reports success, or when the job is
		// cancelled. Each pass removes the files it handled, so a retry only covers files still
		// left in the list.
		for(int i = 0; i < 30; i++)
			{
				if(UploadAgain())
				{
					bIsOK = true;				
					return bIsOK;
				}
				if(isCancelled())
					return false;
			}

			{
				String sTmp = "网络信号不佳，上传失败。此任务将保持到下次登录软件时上传。";
				// The Toast is shown on the main thread, so this worker thread returns.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(GlobalData.getContext(), sTmp, Toast.LENGTH_LONG).show();
					}
				});
			}
		bIsOK = false;
		return  bIsOK;
	}

	
	
	
	/**
	 * Runs on the main thread after doInBackground returns, whether the passes succeeded or not;
	 * AsyncTask calls onCancelled instead when the task was cancelled, so the job is not notified
	 * then.
	 */
	@Override
	public void onPostExecute(Boolean result)
	{
		// 从列表中取消
		mJob.notifyTransferEnded();
		
		super.onPostExecute(result);
	}

	
	/**取得服务器端已经上传的文件的大小**/
	public Long getSentLength(String remoteFile,String sessionKey,
			String serverip,String port,Socket socket)
	throws IOException, XmlPullParserException, HttpException, InterruptedException
	{
		// Sends the HEAD on the socket the caller opened and closes that socket afterwards, so
		// uploadFile must open a new one before its POST; returns 0 when the reply has no 200 or
		// no Content-Length.
		OutputStream outStream =socket.getOutputStream();
		DataOutputStream dps = new DataOutputStream(outStream);
		StringBuilder fileExplain = new StringBuilder();
		fileExplain.append("HEAD " + remoteFile + "?");
		fileExplain.append("SessionKey=" + sessionKey +" HTTP/1.1");
		fileExplain.append("\r\n");
		fileExplain.append("Host:" + serverip + ":" + port);
		fileExplain.append("\r\n");
		// The reply is read to the end of the stream, so the server is asked to close it.
		fileExplain.append("Connection:close");
		fileExplain.append("\r\n");
		fileExplain.append("\r\n");
		// 日志中隐藏会话密钥
		LogFile.v("SentFileLength:"+fileExplain.toString().replace("SessionKey=" + sessionKey, "SessionKey=***"));
		dps.write(fileExplain.toString().getBytes());
		dps.flush();
		BufferedReader reader=new BufferedReader(new InputStreamReader(socket.getInputStream()));
		String retrunStr = "";
		String str ="";
		// Lines are joined without separators, so header names and values run together in one
		// string.
		while (str!=null)
		{
			str=reader.readLine();
			if (str != null)
			  retrunStr += str;		
		}
		outStream.close();
		dps.close();
		reader.close();
		socket.close();
		// Any "200" in the joined reply counts, not only the status code.
		if (retrunStr.indexOf("200")!= -1)
		{
			int beginindex = retrunStr.indexOf("Content-Length:");
			if (beginindex != -1)
			{	
				String lengthStr = retrunStr.substring(beginindex + "Content-Length:".length()).trim();	
				LogFile.v("服务端返回的文件大小:",lengthStr);
				// Only the digits right after the header name count, so "Content-Length: 4096Date: ..."
				// gives 4096.
				return Long.valueOf(lengthStr.replaceAll("\\D.*", ""));				
			}
		}
		return 0L;
	}
	/**
	 * 上传文件
	 * @param job
	 */
	public Boolean uploadFile(UploadJob job) 
	throws IOException, XmlPullParserException, HttpException, InterruptedException
	{

		String urlpath;
		String clipId = "";
		
		FormFile formfile;
		TransferListEntry entry = job.getTransferlistEntry();
		
		//得到当前用户session
		String sessionKey = URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());

		//取得上传地址信息
		UploadInfo uploadInfo = new UploadInfo();		


		int uploadErr = 0; //记录上传失败文件的个数；
		int uploadSuc = 0; //记录上传成功文件的个数；

		// Files are taken from the head of the list and removed once handled, success or not, so a
		// later pass starts at the first file not yet removed; a throw leaves the current file at
		// the head for the next pass.
		while (entry.uploadList.size() > 0)
		{
			File uploadFile = entry.uploadList.get(0);
		
			//上传文件的后戳
			
			String fileExt = uploadFile.getName().replaceAll(".*?\\.", "");
			//上传
			String url = ConfigInfo.Link_GetUploadServiceInfo;

			// The extension is what follows the last dot: the lazy pattern strips "a." then "b."
			// from "a.b.mp4", leaving "mp4"; a name without a dot is passed whole.
			uploadInfo.LoadData(url,"1",fileExt);
			
			urlpath = uploadInfo.getUploadPath();
			String serverip = uploadInfo.getServerIP();
			String port = uploadInfo.getServerPort();
			
			// A refused address request drops this file and the job from the upload manager,
			// counts an error and moves to the next file without opening a socket.
			if (uploadInfo.getRetCode() != 0)
			{
				String err = "上传文件失败： " + uploadInfo.getRetDesc();
				LogFile.v(err);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(GlobalData.getContext(), err, Toast.LENGTH_LONG).show();
					}
				});
				
				//删除上传失败的任务
				GlobalData.getUploadManager().deleteTransfer(job);
				uploadErr++;
				entry.uploadList.remove(0);
				continue;
			}
				
			
			LogFile.v("上传文件开始： "+ "上传路径：" +urlpath + "服务器ip:"+serverip+"端口:"+port);
			Socket socket=new Socket(serverip,Integer.parseInt(port));
			socket.setKeepAlive(true);
			//创建上传文件对象			
			 formfile = new FormFile(uploadFile);
			
			String time = new SimpleDateFormat("yyyy-MM-dd_kk-mm-ss-SSS").format(new Date(System.currentTimeMillis()));
			// The remote name is the upload path, a timestamp to the millisecond and the local
			// extension.
			String remoteFile = "/"+ urlpath+"/" +time +"."+fileExt;
			Long remainingLength = uploadFile.length();
		
			//对本次上传任务设置文件大小
			job.setTotalSize(remainingLength.intValue());
			
			
			// Progress 0 means nothing sent and 100 means finished, so only values in between mark
			// a resumed upload.
			boolean isContinue = false;
			
			//判断是否为续传上传
			if ((job.getProgress()!= 0) && (job.getProgress() != 100))
			{
				isContinue = true;
			}
			LogFile.v("是否为续传任务："+(isContinue?"是":"否"));
			long sentLength = 0L;
			//如果是续传，发送请求
			if (isContinue)
			{
				sentLength = getSentLength(remoteFile,sessionKey,serverip,port,socket);
				job.setTransferedSize((int)sentLength);
				// Example: a 10000-byte file of which the server reports 4096 bytes gives a
				// remaining length of 5904, which becomes the POST's Content-Length.
				remainingLength = uploadFile.length() - sentLength;
			}
			
			
			
			
			StringBuilder fileExplain = new StringBuilder();
			fileExplain.append("POST " + remoteFile + "?");
			if(isContinue)
				fileExplain.append("AppendMode=1&");
			fileExplain.append("SessionKey=" + sessionKey +" HTTP/1.1");
			fileExplain.append("\r\n");
			fileExplain.append("Content-Length:" + remainingLength);
			fileExplain.append("\r\n");
			fileExplain.append("Host:" + serverip + ":" + port);
			fileExplain.append("\r\n");
			fileExplain.append("Connection:close");
			fileExplain.append("\r\n");
			fileExplain.append("\r\n");
			// 日志中隐藏会话密钥
			LogFile.v(fileExplain.toString().replace("SessionKey=" + sessionKey, "SessionKey=***"));
			// getSentLength closed the socket after its HEAD, so a resumed upload needs a fresh
			// connection here.
			if(socket.isClosed())
			{
			 socket=new Socket(serverip,Integer.parseInt(port));
			}
			OutputStream outStream =socket.getOutputStream();
			DataOutputStream dps = new DataOutputStream(outStream);
			dps.write(fileExplain.toString().getBytes());
			
			int buffsize = 1024;
			if(formfile.getInStream() != null)
			{
				byte[] buffer = new byte[buffsize];
				int len = 0 ;	
				LogFile.v("开始上传，文件大小："+uploadFile.length() + "上传大小："+remainingLength);
				// Skipping sentLength bytes makes the body match the Content-Length of the
				// remaining bytes; sentLength stays 0 for a fresh upload.
				formfile.getInStream().skip(sentLength);
				// Each chunk of up to 1024 bytes waits while the job is paused, polling every 500
				// ms with the socket held open, then is written and flushed.
				while((len = formfile.getInStream().read(buffer, 0, buffsize)) != -1 )
				{
					//暂停，等待
					while(job.getPaused() == true)
						Thread.sleep(500);
					dps.write(buffer, 0, len);
					dps.flush();
					// The transferred count grows by each chunk, starting from the server's count
					// on a resume.
					job.setTransferedSize((job.getTransferedSize()+len));
				}			
				formfile.getInStream().close();
			}
			
			
			BufferedReader reader=new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String retrunStr = "";
			String str ="";
			// The reply is read until the server closes the stream, which the Connection:close
			// header asks for.
			while (str!=null)
			{
				str=reader.readLine();
				if (str != null)
				  retrunStr += str;
			}
			LogFile.v(retrunStr);
		
			dps.flush();
			outStream.close();
			dps.close();
			reader.close();
			socket.close();
			if (retrunStr.indexOf("200")!= -1)
			{
				// The stored file name is everything after storeServerFileName: in the joined
				// reply, trimmed; it is sent as File1 of the registration.
				int beginindex = retrunStr.indexOf("storeServerFileName:");
				if (beginindex != -1)
				{
					String uploadurl = retrunStr.substring(beginindex + "storeServerFileName:".length()).trim();
					Log.v(TAG, "uploadurl:"+uploadurl);
					Log.v(TAG, "uploadInfo.getServerId():"+uploadInfo.getServerId());
					Log.v(TAG, "entry.getTitle():"+entry.getTitle());
					Log.v(TAG, "entry.getSndId():"+entry.getSndId());
					FileBlogUploadByClient uploadClient = new FileBlogUploadByClient();
					
					uploadClient.setFile1(uploadurl);
					
					uploadClient.setFileSize(formfile.getFile().length());
					uploadClient.setPrivateflag(job.getTransferlistEntry().getPrivateFlag());
					uploadClient.setServerId(uploadInfo.getServerId());
					uploadClient.setSessionKey(GlobalData.getUserInfo().getSessionKey());
					uploadClient.setSpecialId(entry.getSpecialId());
					uploadClient.setTitle1(entry.getTitle());
					uploadClient.setSndId(entry.getSndId());
					// clipId is empty until the first registration in this call succeeds; later
					// files in the same call send the clip id it returned.
					if (clipId.length() > 0)
						uploadClient.setClipID(clipId);
					//上传
					ResultInfo resultInfo = uploadClient.LoadData(uploadInfo.getUploadInterfaceAddr());
					// Only a result code of "0", ignoring surrounding spaces, counts as success; a
					// 200 reply without storeServerFileName counts neither way.
					if ((resultInfo.getResultCode() != null) && (resultInfo.getResultCode().trim().equals("0")))
					{
						// 上传成功
						job.setProgress(100);
						if (clipId.length() == 0)
							clipId = resultInfo.getClipID();							
						uploadSuc++;
					}	
					else
					{
						//上传失败:写错误错误日志
						uploadErr++;
						LogFile.v(TAG,"上传失败。返回码：" + resultInfo.getResultCode() + "错误描述：" + resultInfo.getResultDesc()); 
					}//end  if (resultInfo.getResultCode() != "0")
					
				}//end if (beginindex != -1)
						
			}//end	if (retrunStr.indexOf("200")!= -1)

			
			// The file is removed whatever the outcome of the POST, so a failed registration is
			// not retried.
			entry.uploadList.remove(0);
		}//end while (entry.uploadList.size() >0)
		Message message=new Message();
		Bundle bundle=new Bundle();
		bundle.putString("uploadMsg","成功上传"+uploadSuc+"个文件。");
		message.setData(bundle);
		
		// A pass counts as successful if at least one file registered, so doInBackground stops
		// retrying even if other files failed.
		return uploadSuc > 0 ? true :false;
	}

}
