/*
 * Downloads a repository's master-branch zip on a worker thread, unzips it, and records the result
 * as a saved project, showing progress in a list row and its GitHubItem. onClick checks the
 * SpUtils flag, the storage permission and the stored project list, then calls download. download
 * sends message 1 to the handler, which starts unzipThread, and unzipThread sends 2 when it
 * finishes. Messages 3 to 6 report a failure in a dialog and reset the row and the flag to "00".
 * Worker threads reach the views only through updateProgress or the handler.
 */
package com.renritia.coderead.ui.github;

import dialog.AlertDialogHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.Toast;

import com.renritia.coderead.R;
import com.renritia.coderead.model.GitHubItem;
import com.renritia.coderead.model.Github;
import com.renritia.coderead.utils.PermissionHelper;
import com.renritia.coderead.utils.ProjectListManager;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.utils.StorageUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.HttpsURLConnection;

public	class GitHubItemClickListener implements View.OnClickListener{
	//默认存放下载项目压缩包的路径
	private static String PACKAGE_NAME = "com.renritia.coderead";
	/**
	 * Both paths are read once, when the class is loaded. Downloaded zips go under DOWNLOAD_DIR,
	 * and extracted projects go under ZIP_PATH.
	 */
	private static String DOWNLOAD_DIR = StorageUtil.getProjectsDir();
	private static String ZIP_PATH = StorageUtil.getZipDir();
	/**
	 * time is filled in when message 2 arrives. projectPath is written by unzipThread.
	 */
	String time,projectPath;
	/**
	 * Set by unZipFile to the first entry's name without its trailing slash. It is static, so it
	 * is shared by every listener; unzipThread unzips and reads it under the class lock.
	 */
	private static String archiveRootName=new String();
	Activity ac;
	GitHubViewHolder holder;
	GitHubItem data;
	/**
	 * archivePath is appended to the item URL to make the download URL, giving url +
	 * "/archive/refs/heads/master.zip".
	 */
	String id,name,url,archivePath="/archive/refs/heads/master.zip";
	/**
	 * matchCount is the number of stored projects whose id equals this item's id. onClick recounts
	 * it on every click.
	 */
	int count,matchCount=0;
	public GitHubItemClickListener(Activity ac, GitHubItem item, GitHubViewHolder holder) {
		this.ac=ac;
		this.data = item;
		this.id=item.getId();
		this.name=item.getName();
		this.url=item.getUrl();
		this.holder=holder;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this listener.
	 * handleMessage runs there, so each case can touch the views directly.
	 */
	private Handler handler=new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case 1:
					// Unzipping is file I/O, so it is moved back off the handler's thread.
					new Thread(new unzipThread()).start();
				//开启解压线程
					break;
                	case 2:
                	updateProgress(100, "下载成功！");
                	// The row stays at 100% for 1.5 s before it is hidden, so the success text can
                	// be read.
                	new Handler().postDelayed(new Runnable() {
                    	@Override
                    	public void run() {
                        	holder.downloadProgressContainer.setVisibility(View.GONE);
                        	data.setDownloading(false);
                        	data.setDownloadProgress(0);
                        	data.setDownloadMessage("");
                    		}
                		}, 1500);
                	
                	// Time.month counts from zero, hence the +1. No field is zero-padded, so 9
                	// hours 5 minutes 2 seconds gives "9:5:2".
                	Time t=new Time();
                	t.setToNow();
                	int year=t.year;
                	int month=t.month+1;
                	int day=t.monthDay;
                	time=year+"-"+month+"-"+day+"-"+t.hour+":"+t.minute+":"+t.second;
                	// projectPath is set by unzipThread before it sends message 2, so it is
                	// already filled in here.
                	Github project=new Github(GitHubItemClickListener.this.name,time,GitHubItemClickListener.this.id,GitHubItemClickListener.this.projectPath,data.getFullname());
                    ProjectListManager.getInstance(ac).addProject(project);
                    
                	//添加到项目列表
					Toast.makeText(ac, "项目下载成功！", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// 网络连接失败
					holder.downloadProgressContainer.setVisibility(View.GONE);
					data.setDownloading(false);
					data.setDownloadProgress(0);
					data.setDownloadMessage("");
					
					AlertDialogHelper.builder(ac)
						.setTitle("⚠️ 下载失败")
						.setMessage(
							"GitHub服务器连接失败\n\n" +
							"可能原因：\n" +
							"• 网络不稳定\n" +
							"• GitHub服务器繁忙\n" +
							"• 部分运营商网络限制\n\n" +
							"建议：\n" +
							"• 连接WiFi后重试\n" +
							"• 稍后再试\n" +
							"• 更换网络环境"
						)
						.setIcon(R.mipmap.coderead)
						.setPositiveButton("知道了", null)
						.show();
					
					//重置下载状态
					SpUtils.getInstance(ac).setString(id, "00");
					break;
				case 4:
					// 解压失败
					holder.downloadProgressContainer.setVisibility(View.GONE);
					data.setDownloading(false);
					data.setDownloadProgress(0);
					data.setDownloadMessage("");
					
					AlertDialogHelper.builder(ac)
						.setTitle("⚠️ 解压失败")
						.setMessage(
							"文件解压失败，可能是下载不完整\n\n" +
							"请重新下载"
						)
						.setIcon(R.mipmap.coderead)
						.setPositiveButton("知道了", null)
						.show();
					
					SpUtils.getInstance(ac).setString(id, "00");
					break;
				case 5:
					// API限制（403错误）
					holder.downloadProgressContainer.setVisibility(View.GONE);
					data.setDownloading(false);
					data.setDownloadProgress(0);
					data.setDownloadMessage("");
					
					AlertDialogHelper.builder(ac)
						.setTitle("🚫 访问受限")
						.setMessage(
							"GitHub API访问频率限制\n\n" +
							"这是GitHub的防洪策略，请稍后再试\n\n" +
							"建议：\n" +
							"• 等待10-15分钟后重试\n" +
							"• 避免短时间内频繁下载"
						)
						.setIcon(R.mipmap.coderead)
						.setPositiveButton("知道了", null)
						.show();
					
					SpUtils.getInstance(ac).setString(id, "00");
					break;
				case 6:
					// 连接超时
					holder.downloadProgressContainer.setVisibility(View.GONE);
					data.setDownloading(false);
					data.setDownloadProgress(0);
					data.setDownloadMessage("");
					
					AlertDialogHelper.builder(ac)
						.setTitle("⏱️ 连接超时")
						.setMessage(
							"连接GitHub服务器超时\n\n" +
							"可能原因：\n" +
							"• 网络速度较慢\n" +
							"• GitHub服务器响应慢\n" +
							"• 防火墙限制\n\n" +
							"建议：\n" +
							"• 检查网络连接\n" +
							"• 连接WiFi后重试\n" +
							"• 稍后再试"
						)
						.setIcon(R.mipmap.coderead)
						.setPositiveButton("知道了", null)
						.show();
					
					SpUtils.getInstance(ac).setString(id, "00");
					break;
				}
			}
			
                };
	/**
	 * Both dialog and which are ignored. Any button press simply requests the storage permission.
	 */
	public static void onSettingsDialogClick(Activity activity,
			DialogInterface dialog, int which) {
		PermissionHelper.requestStoragePermission(activity);
	}
	 /**
	  * Deletion is depth-first, because a directory can only be deleted once it is empty. If
	  * listFiles returns null, the directory itself is still tried.
	  */
	 public	static void delete(File file) {//递归删除含里面文件
		if (file.isFile()) {
		file.delete();
		return;
		}
		if(file.isDirectory()) {
		File[] childFiles = file.listFiles();
		if (childFiles == null || childFiles.length == 0) {
		file.delete();
		return;
		}
		for (int i = 0; i < childFiles.length; i++) {
		delete(childFiles[i]);
		}
		file.delete();
		}
	}

	/**
	 * 将整个项目压缩包解压到本地，并删除压缩包文件
	 */
	public static void unZipFile(String zipPath,String targetPath) throws IOException {
		ZipFile zipFile = new ZipFile(zipPath);
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		// Resolving the path to its canonical form removes ".." segments and symlinks, so the
		// containment check below compares real paths.
		File baseDir = new File(targetPath).getCanonicalFile();
		int index=1;
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			String fileName = entry.getName();
			//第一个条目为项目根目录，记录其名称
			if (index==1 ) {archiveRootName=fileName;if(fileName.endsWith("/"))archiveRootName=archiveRootName.substring(0, archiveRootName.length()-1);index++;}
			String filePath = targetPath + "/" + fileName;
			File target = new File(filePath).getCanonicalFile();
			// An entry such as "../x" resolves outside baseDir, and the whole extraction stops
			// with an IOException. The added separator keeps a sibling folder such as "/a/dirX"
			// from passing for the base "/a/dir".
			if (!target.equals(baseDir) && !target.getPath().startsWith(baseDir.getPath() + File.separator)) {
				zipFile.close();
				throw new IOException("Zip entry outside target directory: " + fileName);
			}
			if (entry.isDirectory()) {
				File directory = new File(filePath);
				if (!directory.exists()) {
				directory.mkdirs();
				}
			} else {
				// Parent folders are created for each file, so a file is still written when its
				// folder entry comes later or is missing.
				String dirs=filePath.substring(0,filePath.lastIndexOf("/"));
				File directory=new File(dirs);
				if(!directory.exists()){
				directory.mkdirs();
				}
					try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(targetPath + "/" + fileName));
					InputStream in = new BufferedInputStream(
					zipFile.getInputStream(entry))) {
						int count = -1;
						byte[] buffer = new byte[1024];
						while ((count = in.read(buffer)) != -1) {
							bos.write(buffer, 0, count);
						}
					} catch (IOException e) {
						// Both streams are closed; the zip file is closed before rethrowing.
						zipFile.close();
						throw e;
					}
				}
			}
			// The zip is closed and deleted only after every entry succeeds. An exception skips
			// this step and leaves the archive in place.
			zipFile.close();
			File del=new File(zipPath);
			delete(del);
			//解压后就删除源文件
		}
	/**
	 * 实时更新下载进度
	 */
	private void updateProgress(final int progress, final String message) {
		// updateProgress can be called from any thread. It posts to the UI thread and keeps the
		// views and the GitHubItem in step.
		ac.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				holder.progressBar.setProgress(progress);
				holder.progressText.setText(message);
				data.setDownloadProgress(progress);
				data.setDownloadMessage(message);
			}
		});
	}
	//将更新UI放在一个单独的方法中，并使用runOnUiThread()来确保在主线程上执行。
	/**
	 * 格式化文件大小
	 */
	private String formatFileSize(long bytes) {
		// The limits are binary. For example, 1536 bytes gives "1.5KB" and 3145728 bytes gives
		// "3.0MB". String.format uses the default locale, so the decimal mark can differ.
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return String.format("%.1fKB", bytes / 1024.0);
		} else {
			return String.format("%.1fMB", bytes / (1024.0 * 1024));
		}
	}
	
	 /**
	  * Runs off the UI thread. It extracts DOWNLOAD_DIR+fullname+name+".zip" into ZIP_PATH+fullname,
	  * sets projectPath, and then sends message 2, or message 4 on an IOException.
	  */
	 public class unzipThread implements Runnable{
        public void run(){
            try {
            	updateProgress(90, "正在解压文件...");
                File file = new File(DOWNLOAD_DIR);
                if (!file.exists())
                    file.mkdirs();
                // archiveRootName is static, so unzipping and then reading it must happen under
                // the class lock. Otherwise another listener's unzip could overwrite it between
                // the two steps.
                synchronized (GitHubItemClickListener.class) {
                    // The zip path is built the same way as the zipPath that onClick passes to
                    // download, so it finds the downloaded file.
                    unZipFile(DOWNLOAD_DIR +data.getFullname()+data.getName()+".zip", ZIP_PATH +data.getFullname());
                    projectPath=ZIP_PATH +data.getFullname()+"/"+archiveRootName;
                }
                updateProgress(95, "解压完成，正在保存...");
                } catch (IOException e) {
                	e.printStackTrace();
                	handler.sendEmptyMessage(4);
                	return;
                }
            handler.sendEmptyMessage(2);
        }
    } 
	/**
	 * The method returns false as soon as the dialog is shown, without waiting for the user. The
	 * caller has to stop on false.
	 */
	public static Boolean verifyStoragePermissions(Activity activity){
		if (!PermissionHelper.hasStoragePermission(activity)) {
			// 使用美化对话框提示权限
			AlertDialogHelper.builder(activity)
				.setTitle("📁 需要存储权限")
				.setMessage("下载GitHub项目需要存储权限。\n\n请授予权限以继续下载。")
				.setIcon(com.renritia.coderead.R.mipmap.coderead)
				.setPositiveButton("去设置", 
					new DialogActionListener(
						activity, 
						0
					)
				)
				.setNegativeButton("取消", null)
				.show();
			
			return false;
		}
		return true;
	}
	/**
	 * downloadUrl is the URL and zipPath is the destination file path. Up to
	 * MAX_RETRY+1 attempts are made, with a 2 s pause before each retry. Exactly one of message 1,
	 * 3, 5 or 6 is sent, except when a redirect exhausts the retries, in which case only the flag
	 * is reset.
	 */
	public void download(final String downloadUrl,final String zipPath) {
		new Thread(){
		public void run() {
			super.run();
			InputStream is;
			// With MAX_RETRY 2 there are at most three attempts. Both timeouts are in
			// milliseconds.
			final int MAX_RETRY = 2;
			final int CONNECT_TIMEOUT = 20000;
			final int READ_TIMEOUT = 30000;
			boolean success = false;
			
			// The loop ends when success is set or a branch breaks after sending its failure
			// message.
			for (int retry = 0; retry <= MAX_RETRY && !success; retry++) {
			try {
				if (retry > 0) {
					updateProgress(5, "连接失败，正在重试(" + retry + "/" + MAX_RETRY + ")...");
					Thread.sleep(2000);
				} else {
					updateProgress(5, "正在连接GitHub...");
				}
				//连接到下载地址
				URL url = new URL(downloadUrl);
				//打开目标地址的url，即http或https连接
				HttpsURLConnection con  =(HttpsURLConnection)url.openConnection();
				con.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36");
				con.setRequestProperty("Accept", "*/*");
				con.setRequestProperty("Connection", "keep-alive");
				con.setConnectTimeout(CONNECT_TIMEOUT);
				con.setReadTimeout(READ_TIMEOUT);
				//连接设置
				con.setRequestMethod("GET");
				con.setDoInput(true);
				con.connect();
				//发起连接
				int responseCode = con.getResponseCode();
				updateProgress(10, "连接成功，准备下载...");
				
				if(responseCode==200){
					// getContentLength returns -1 when the size is unknown. That case is handled
					// by the else branch below.
					long totalSize = con.getContentLength();
				//获取文件大小，但是有时不返回文件大小
					is = con.getInputStream();
				//获取输入流
					File file =new File(zipPath);
				//将文件存入路径名为zipPath的文件中
					FileOutputStream fos = new FileOutputStream(file);
				//文件输出流
					updateProgress(15, "开始下载...");
					byte buffer[] =	new byte[8192];
				//指定缓冲区大小为8KB
					int len;
					long totalRead = 0;
					long lastUpdateTime = System.currentTimeMillis();
					int lastProgress = 15;
					while((len = is.read(buffer))!=-1){
					//循环读取数据
						fos.write(buffer,0,len);
						//写出到file
						totalRead += len;
						
						// 每下载约5%或每2秒更新一次进度
						long currentTime = System.currentTimeMillis();
						if (totalSize > 0) {
							// Progress maps bytes read onto the range 15 to 85. For example, 3 MB
							// of 6 MB gives 15 + 35 = 50.
							int progress = 15 + (int)(totalRead * 70 / totalSize);
							// The UI is updated only after a gain of more than 5 points or a gap
							// of more than 2 s. This limits how often work is posted to the UI
							// thread.
							if (progress > lastProgress + 5 || currentTime - lastUpdateTime > 2000) {
								String size = formatFileSize(totalRead) + " / " + formatFileSize(totalSize);
								updateProgress(progress, "下载中... " + size);
								lastProgress = progress;
								lastUpdateTime = currentTime;
							}
						} else {
							// 没有文件大小时，每2秒更新一次
							if (currentTime - lastUpdateTime > 2000) {
								updateProgress(50, "下载中... " + formatFileSize(totalRead));
								lastUpdateTime = currentTime;
							}
						}
					}
					fos.flush();
					fos.close();
					is.close();
					con.disconnect();
					updateProgress(85, "下载完成，准备解压...");
										
						// Message 1 hands over to unzipping, and success ends the retry loop.
						handler.sendEmptyMessage(1);
						success = true;
					
				}else if(responseCode==302||responseCode==301){
					//处理重定向
					String location=con.getHeaderField("Location");
					if(location!=null &&!location.isEmpty()) {
						con.disconnect();
						continue;
					}
					// Decrementing retry cancels the loop's increment, so a redirect without
					// Location does not use up an attempt.
					retry--; //没有Location时不计入重试次数
					continue;
				}else if(responseCode==403){
					//API限制
					if(retry < MAX_RETRY) {
						continue;
					}
					handler.sendEmptyMessage(5); // API限制消息
					break;
				}else{
					//服务器错误，重试
					if(retry < MAX_RETRY) {
						continue;
					}
					handler.sendEmptyMessage(3); // 连接失败消息
					break;
				}
				
			} catch (SocketTimeoutException e) {
				//连接超时，重试
				e.getMessage();
				if(retry < MAX_RETRY) {
					continue;
				}
				handler.sendEmptyMessage(6); // 超时消息
				break;
			} catch (IOException e) {
				//IO错误，重试
				e.getMessage();
				e.printStackTrace();
				if(retry < MAX_RETRY) {
					continue;
				}
				handler.sendEmptyMessage(3); // 连接失败消息
				break;
			} catch (InterruptedException e) {
				// An interrupt during the 2 s sleep ends the loop at once, with message 3 and no
				// further attempts.
				e.getMessage();
				handler.sendEmptyMessage(3);
				break;
			}
		}
			
			// The flag is reset here on every failed exit. Handler cases 3 to 6 reset it again.
			if (!success) {
				//所有重试都失败，重置下载状态
				SpUtils.getInstance(ac).setString(id,"00");//重置下载状态
			}
		}
		}.start();
	}


	/**
	 * Order matters here. The flag is set before the permission check, and a denied permission
	 * clears it again, so the item can be downloaded once the permission is granted.
	 */
	@Override
	public void onClick(View view){
	
	//先判断是否已经下载过此项目
	if(!SpUtils.getInstance(ac).getString(id,"00").equals("00")){//如果已经下载过此项目，就不能再下载了
	Toast.makeText(ac,"项目已下载",Toast.LENGTH_SHORT).show();
	return;}
	
	//设置标志位，标识此项目已经开启下载
	SpUtils.getInstance(ac).setString(id,id,30);
	
	// A missing permission only shows the dialog. The flag is cleared so the next click can start
	// again.
	if(!verifyStoragePermissions(ac).booleanValue()){SpUtils.getInstance(ac).setString(id,"00");return;}
	//若无权限，则退出

	//显示下载进度
	data.setDownloading(true);
	data.setDownloadProgress(0);
	data.setDownloadMessage("准备下载...");
	holder.downloadProgressContainer.setVisibility(View.VISIBLE);
	holder.progressBar.setProgress(0);
	holder.progressText.setText("准备下载...");

	File file = new File(ZIP_PATH);
	if (!file.exists())
		//判断文件夹是否创建，没有创建则新建文件夹
		file.mkdirs();
	
	{
	/* 查询已下载的项目
	*/
		final String jsonStr  = ac.getSharedPreferences("code",Context.MODE_PRIVATE).getString("listStr","");
		//获取项目列表json字符串
		Type type = new TypeToken<List<Github>>(){}.getType();
		//利用TypeToken，获取项目的type
		List<Github>	list = new Gson().fromJson(jsonStr,type);
		//解析成集合
		// Counted afresh at each click, so a project removed from the list can be downloaded again.
		matchCount=0;
		if(jsonStr.length()>0){
			//如果项目列表不为空，则遍历该集合
			for(Github project:list){
				if(id.equals(project.getId())) matchCount++;			}
				//逐个比对，统计该项目已存在的次数
		}
	}
	

		
	// A download starts only when no stored project has this id.
	if (matchCount == 0) {
		/**表明项目列表中没有该项目的记录。则启动下载线程*/
		File downloadDir = new File(DOWNLOAD_DIR + data.getFullname());
		//检查其父目录是否存在，如果不存在则创建
		if(!downloadDir.exists()){
  			downloadDir.mkdirs();
		}
		//更新UI状态
		holder.downloadStarted = 1;      

		// The zip file goes in DOWNLOAD_DIR+fullname, which was created just above.
		download(data.getUrl() +this. archivePath,  DOWNLOAD_DIR + data.getFullname()+data.getName() + ".zip");//下载源码并保存到本地
	} else {
		// The flag set earlier in onClick stays in place on this branch, so later clicks stop at
		// the first check.
		Toast.makeText(ac, "项目已下载", Toast.LENGTH_SHORT).show();
		//重置下载状态
		data.setDownloading(false);
		holder.downloadProgressContainer.setVisibility(View.GONE);
	}
	}

}
