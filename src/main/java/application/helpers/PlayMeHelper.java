/*
 * Synchronises an app's local media and HTML files to a remote host over SSH. Each sync opens two
 * SFTP sessions, one working under the music root and one under the HTML root, kept in static
 * fields. It lists the remote files with SHA-1 hashes computed on the host through a separate exec
 * session, builds matching local lists from the app model, and diffs the two by relative path and
 * hash. New or changed files are uploaded into a temp folder under each root and stale remote
 * files are removed. rsync then moves the temp contents into place, and the temp folders and empty
 * subfolders are deleted. Sessions live in static fields and most helpers work relative to the
 * channel's current directory, so syncs must not overlap, and each step resets the directory
 * before it acts.
 */
package application.helpers;

import android.content.Context;

import application.classlib.Apps.PmApp;
import application.library.models.PmAppFile;
import application.productmedev.ShowMeActivityFactory;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;

public class PlayMeHelper 
{
	public static String HIDE_LOADER_FROM_PLAYME  = "HIDE_LOADER_FROM_PLAYME";
	public static String SHOW_LOADER_FROM_PLAYME  = "SHOW_LOADER_FROM_PLAYME";

	
	/**
	 * Every session the class opens (music SFTP, HTML SFTP and each exec command) logs in with
	 * these same host, user, password and port values.
	 */
	private static String IP            = "device.example";
	private static String USER          = "playme";
	private static String PASSWORD      = "<PASSWORD>";
	private static int    PORT          = 22;
	/**
	 * Absolute remote roots. Remote file paths used in the diff are relative to these roots, and
	 * the music root itself is never removed by clearEmptyFolders.
	 */
	private static String HTML_FOLDER   = "/var/www/html/play.me";
	private static String MUSIC_FOLDER  = "/mnt/play.me";
	/**
	 * Both temp names are the same string, created under different roots. getFilePathsRecursively
	 * strips only HTML_FOLDER_TEMP from listed paths, which covers the music tree too because the
	 * strings are equal.
	 */
	private static String MUSIC_FOLDER_TEMP = "play.me.temp";
	private static String HTML_FOLDER_TEMP = "play.me.temp";

	/**
	 * Handles for the HTML sync, set by createHtmlChannel and released by closeHtmlChannel. Being
	 * static, they are shared by every caller.
	 */
	private static Session  htmlSession;
	private static Channel  htmlChannel;
	private static ChannelSftp htmlChannelSftp;

	private static Session  musicSession;
	private static Channel  musicChannel;
	private static ChannelSftp musicChannelSftp;
	
	/**
	 * Handles for one remote command. sendSSH_command sets them and nulls them again in its
	 * finally block.
	 */
	private static Session  sshSession;
	private static ChannelExec sshChannelExec;
	
	
	/**
	 * Opens a fresh session and SFTP channel into the music fields, replacing any previous
	 * handles. Host key checking is turned off so an unknown host key does not stop the connect.
	 */
	private static void createMusicChannel() throws Exception
	{
		JSch jsch = new JSch();	
		musicSession = jsch.getSession(USER, IP, PORT);
		musicSession.setPassword(PASSWORD);
		
		java.util.Properties config = new java.util.Properties();
		config.put("StrictHostKeyChecking", "no");
		musicSession.setConfig(config);
		
		musicSession.connect();
		musicChannel = musicSession.openChannel("sftp");
		musicChannel.connect();
		musicChannelSftp = (ChannelSftp)musicChannel;
	}
	/**
	 * Releases the handles in reverse order of creation. Exceptions are swallowed so that cleanup
	 * in a catch block does not throw over the original failure.
	 */
	private static void closeMusicChannel() 
	{
		try
		{
			if (musicChannelSftp != null)
				musicChannelSftp.exit();
			
			if (musicChannel != null)
				musicChannel.disconnect();
			
			if (musicSession != null)
				musicSession.disconnect();
		} 
		catch (Exception e) {}
	}
	/**
	 * Same as createMusicChannel but for the HTML fields. Two separate sessions let each SFTP
	 * channel keep its own current directory.
	 */
	private static void createHtmlChannel() throws Exception
	{
		JSch jsch = new JSch();	
		htmlSession = jsch.getSession(USER, IP, PORT);
		htmlSession.setPassword(PASSWORD);
		
		java.util.Properties config = new java.util.Properties();
		config.put("StrictHostKeyChecking", "no");
		htmlSession.setConfig(config);
		
		htmlSession.connect();
		htmlChannel = htmlSession.openChannel("sftp");
		htmlChannel.connect();
		htmlChannelSftp = (ChannelSftp)htmlChannel;
	}
	private static void closeHtmlChannel() 
	{
		try
		{
			if (htmlChannelSftp != null)
				htmlChannelSftp.exit();
			
			if (htmlChannel != null)
				htmlChannel.disconnect();
			
			if (htmlSession != null)
				htmlSession.disconnect();
		}
		catch (Exception e){}
	}
	/**
	 * Opens a new session for each call, runs cmd, and returns the last line of its standard
	 * output, or null if it printed nothing. For the hash pipeline the output is a single base64
	 * line, so that line is the result. The finally block disconnects even when connect or reading
	 * throws, and the exception still reaches the caller.
	 */
	private static String sendSSH_command(String cmd) throws Exception
    {
        JSch jsch = new JSch();	
        PlayMeHelper.sshSession = jsch.getSession(USER, IP, PORT);
        PlayMeHelper.sshSession.setPassword(PASSWORD);
    		
    	java.util.Properties config = new java.util.Properties(); 
    	config.put("StrictHostKeyChecking", "no");
    	PlayMeHelper.sshSession.setConfig(config);
        String res = null;
        try
        {
        PlayMeHelper.sshSession.connect();

        PlayMeHelper.sshChannelExec = (ChannelExec)PlayMeHelper.sshSession.openChannel("exec");
        // The reader is attached before connect() so output produced as soon as the command starts
        // is captured.
        BufferedReader in = new BufferedReader(new InputStreamReader(PlayMeHelper.sshChannelExec.getInputStream()));
        PlayMeHelper.sshChannelExec.setCommand(cmd);
        PlayMeHelper.sshChannelExec.connect();

        // Keep only the last line of the command output
        String line = null; 
        // readLine returns null only when the remote side closes the stream, so this loop waits
        // for the command to finish.
        while ((line = in.readLine()) != null) 
        {
        	res = line;
        }
        in.close();
        }
        finally
        {
        if (PlayMeHelper.sshChannelExec != null) {
            PlayMeHelper.sshChannelExec.disconnect();
            PlayMeHelper.sshChannelExec = null;
        }
        if (PlayMeHelper.sshSession != null) {
        	PlayMeHelper.sshSession.disconnect();
        	PlayMeHelper.sshSession = null;
        }
        }
        
        return res;
    }

	/**
	 * The legacy model wins if both are given. Passing both null returns false without connecting.
	 */
	public static boolean sendFiles2Raspberry(PmApp oldApp, application.library.models.PmApp newApp, Context ctx)
	{
		if (oldApp != null)
			return sendFiles(oldApp, ctx);
		else if (newApp != null)
			return sendFilesNew(newApp, ctx);

		return false;
	}

	/**
	 * Sync for the legacy model, whose _LocalPath values are relative (e.g. "apps/7/...") and so
	 * are joined to the files dir with "/". Returns true only if every step completes. Any
	 * exception closes both channels, hides the loader and returns false.
	 */
	private static boolean sendFiles(PmApp pmApp, Context ctx)
	{
		try 
		{
			createMusicChannel();
			createHtmlChannel();
			
			// Get remote files
			ArrayList<PlayMeFileObject> remoteMusicFiles = new ArrayList<PlayMeFileObject>();
			remoteMusicFiles = getFilePathsRecursively(remoteMusicFiles, MUSIC_FOLDER, musicChannelSftp, ""); 
			
			// Get local files
			ArrayList<PlayMeFileObject> localMusicFiles  = new ArrayList<PlayMeFileObject>();			
			for (PmAppFile i : pmApp.AppPacketFiles)
			{
				if (i._Type.equals("MUSIC_FILES") || i._Type.equals("DEFAULT_SOUND") || i._Type.equals("VIDEO_FILE"))
				{
					// Remote music entries are keyed "<folder>/<name>" relative to MUSIC_FOLDER.
					// Example: _LocalPath "apps/7/appPacketFiles/rock/a.mp3" with _Name "a.mp3"
					// gives folder ".../rock", folderName "rock" and fo.path "rock/a.mp3".
					String path = ctx.getFilesDir() + "/" + i._LocalPath; 
					String folder = path.replace("/" + i._Name, "");
					String[] folderParts = folder.split("/");
					String folderName = folderParts[folderParts.length -1];
					
					PlayMeFileObject fo = new PlayMeFileObject();
					fo.hash = PmHelper.getFileHash(new File(path));
					fo.path = folderName + "/" + i._Name;
					fo.localPath = i._LocalPath;
					
					localMusicFiles.add(fo);
				} 	
			}
			
			// Compare remote COPY and DELETE files
			ArrayList<PlayMeFileObject> musicFilesToCopy = compareFileLists(remoteMusicFiles, localMusicFiles).get(0);
			ArrayList<PlayMeFileObject> musicFilesToDelete = compareFileLists(remoteMusicFiles, localMusicFiles).get(1);

			// Get remote files
			ArrayList<PlayMeFileObject> remoteHtmlFiles = new ArrayList<PlayMeFileObject>();
			remoteHtmlFiles = getFilePathsRecursively(remoteHtmlFiles, HTML_FOLDER, htmlChannelSftp, ""); 

			// Get local files
			ArrayList<PlayMeFileObject> localHtmlFiles = new ArrayList<PlayMeFileObject>();	
			for (PmAppFile i : pmApp.AppTemplateFiles)
			{
				String path = ctx.getFilesDir() + "/" + i._LocalPath; 
					
				PlayMeFileObject fo = new PlayMeFileObject();
				fo.hash = PmHelper.getFileHash(new File(path));
				// Template files are placed flat under "appTemplateFiles/" whatever their local
				// subfolder.
				fo.path = "appTemplateFiles/" + i._Name;
				fo.localPath = i._LocalPath;
					
				localHtmlFiles.add(fo);
			}
			for (PmAppFile i : pmApp.AppPacketObjects)
			{
				String path = ctx.getFilesDir() + "/" + i._LocalPath; 
					
				PlayMeFileObject fo = new PlayMeFileObject();
				fo.hash = PmHelper.getFileHash(new File(path));
				// Keeps the path below the app's packet folder: "apps/7/appObjectDataFiles/x.png"
				// becomes "appObjectDataFiles/x.png".
				fo.path = i._LocalPath.replace("apps/" + pmApp.PacketID + "/", "");
				fo.localPath = i._LocalPath;
					
				localHtmlFiles.add(fo);
			}
			for (PmAppFile i : pmApp.AppPacketFiles)
			{
				if (i._Type.equals("MUSIC_CATEG_ICON")) 
				{
					String path = ctx.getFilesDir() + "/" + i._LocalPath; 
					
					PlayMeFileObject fo = new PlayMeFileObject();
					fo.hash = PmHelper.getFileHash(new File(path));
					// Example: "apps/7/appPacketFiles/icons/pop.png" becomes
					// "MUSIC_CATEG_ICONS/icons/pop.png".
					fo.path = i._LocalPath.replace("apps/" + pmApp.PacketID + "/appPacketFiles", "MUSIC_CATEG_ICONS");
					fo.localPath = i._LocalPath;
					
					localHtmlFiles.add(fo);
				}
			}
			PmAppFile temp = pmApp.getLogo();
			if (temp != null)
			{
				String path = ctx.getFilesDir() + "/" + temp._LocalPath;
					
				PlayMeFileObject fo = new PlayMeFileObject();
				fo.hash = PmHelper.getFileHash(new File(path));
				fo.path = temp._Name;
				fo.localPath = temp._LocalPath;
					
				localHtmlFiles.add(fo);
			}
			
			// Add app JSON file
			String path = AppsHelper.getAppPacketPath(pmApp) + AppsHelper.appJsonName; 
				
			PlayMeFileObject fo = new PlayMeFileObject();
			fo.hash = PmHelper.getFileHash(new File(path));
			fo.path = AppsHelper.appJsonName;
			fo.localPath = AppsHelper.AppsFolderName + "/" + pmApp.PacketID + "/" + AppsHelper.appJsonName;
				
			localHtmlFiles.add(fo);
			
			// Compare remote COPY and DELETE files
			ArrayList<PlayMeFileObject> htmlFilesToCopy = compareFileLists(remoteHtmlFiles, localHtmlFiles).get(0);
			ArrayList<PlayMeFileObject> htmlFilesToDelete = compareFileLists(remoteHtmlFiles, localHtmlFiles).get(1);
			
			// COPY MUSIC files to Temp folder
			// music/play.me.temp/
			musicChannelSftp.cd("/");
			musicChannelSftp.cd(MUSIC_FOLDER);
			// Create temp folder
			createDir(MUSIC_FOLDER_TEMP, musicChannelSftp);
			// Go to temp folder
			musicChannelSftp.cd(MUSIC_FOLDER_TEMP);
			// Create tree
			for (PlayMeFileObject mf : musicFilesToCopy)
			{
				File file = new File(ctx.getFilesDir() + "/" + mf.localPath);
				
				// Create dirs on RaspBerry
				createTreeDirs(mf.path, musicChannelSftp);

				// Send file 
				InputStream in = new FileInputStream(file);
				try { musicChannelSftp.put(in, mf.path); } finally { in.close(); }
			}

			// COPY HTML files to Temp folder
			htmlChannelSftp.cd("/");
			htmlChannelSftp.cd(HTML_FOLDER);
			createDir(HTML_FOLDER_TEMP, htmlChannelSftp);
			htmlChannelSftp.cd(HTML_FOLDER_TEMP);
			// The three fixed folders are created even when nothing is uploaded into them.
			// clearEmptyFolders later removes those left empty.
			createDir("appObjectDataFiles", htmlChannelSftp);
			createDir("appTemplateFiles", htmlChannelSftp);
			createDir("MUSIC_CATEG_ICONS", htmlChannelSftp);
			for (PlayMeFileObject mf : htmlFilesToCopy)
			{
				File file = new File(ctx.getFilesDir() + "/" + mf.localPath);

				// Create dirs on RaspBerry
				createTreeDirs(mf.path, htmlChannelSftp);

				// Send file 
				InputStream in = new FileInputStream(file);
				try { htmlChannelSftp.put(in, mf.path); } finally { in.close(); }
			}

			// Show loader from PlayMe
			try { ShowMeActivityFactory.getActivity().showHideLoaderFromPlayMe(true); } catch (Exception e) {}
			
			// DELETE files from main folder
			musicChannelSftp.cd("/");
			musicChannelSftp.cd(MUSIC_FOLDER);
			for (PlayMeFileObject mf : musicFilesToDelete)
				musicChannelSftp.rm(mf.path);
			
			htmlChannelSftp.cd("/");
			htmlChannelSftp.cd(HTML_FOLDER);
			for (PlayMeFileObject mf : htmlFilesToDelete)
				htmlChannelSftp.rm(mf.path);
			
			// MOVE FILES FROM TEMP to MAIN folder
			sendSSH_command("rsync -a " + MUSIC_FOLDER + "/" + MUSIC_FOLDER_TEMP + "/" + "*" + " " + MUSIC_FOLDER + "/" + " --remove-source-files");
			sendSSH_command("rsync -a " + HTML_FOLDER + "/" + HTML_FOLDER_TEMP + "/" + "*" + " " + HTML_FOLDER + "/" + " --remove-source-files");
			
			// DELETE TEMP folder
			musicChannelSftp.cd("/");
			musicChannelSftp.cd(MUSIC_FOLDER);
			// Removes the directory skeleton that rsync leaves behind in the temp folder.
			deleteDirectoryRecursively(musicChannelSftp, MUSIC_FOLDER_TEMP);
			
			htmlChannelSftp.cd("/");
			htmlChannelSftp.cd(HTML_FOLDER);
			deleteDirectoryRecursively(htmlChannelSftp, HTML_FOLDER_TEMP);

			// CLEAR EMPTY FOLDERS
			musicChannelSftp.cd("/");
			// The whole music tree is scanned. clearEmptyFolders keeps MUSIC_FOLDER itself and
			// never descends into "defmsg" or "video".
			clearEmptyFolders(MUSIC_FOLDER, musicChannelSftp);
			
			htmlChannelSftp.cd("/");
			htmlChannelSftp.cd(HTML_FOLDER);
			// Only the three known subfolders are cleaned, because clearEmptyFolders protects
			// MUSIC_FOLDER alone and would remove an empty HTML root.
			clearEmptyFolders("appObjectDataFiles", htmlChannelSftp);

			htmlChannelSftp.cd("/");
			htmlChannelSftp.cd(HTML_FOLDER);
			clearEmptyFolders("appTemplateFiles", htmlChannelSftp);
			
			htmlChannelSftp.cd("/");
			htmlChannelSftp.cd(HTML_FOLDER);
			clearEmptyFolders("MUSIC_CATEG_ICONS", htmlChannelSftp);
			
			closeMusicChannel();
			closeHtmlChannel();
		}
		catch (Exception ex) 
		{
			closeMusicChannel();
			closeHtmlChannel();

			try { ShowMeActivityFactory.getActivity().showHideLoaderFromPlayMe(false); }
			catch (Exception e) {}

			return false;
		}

		// Hide loader from PlayMe
		try { ShowMeActivityFactory.getActivity().showHideLoaderFromPlayMe(false); }
		catch (Exception e) {}

		return true;
	}

	/**
	 * Same steps as sendFiles for the newer model. Its _LocalPath values begin with "/", so they
	 * are appended to the files dir without a separator, and the packet prefix to strip is
	 * "/MyData/apps/<id>/".
	 */
	private static boolean sendFilesNew(application.library.models.PmApp pmApp, Context ctx)
	{
		try
		{
			createMusicChannel();
			createHtmlChannel();

			ArrayList<PlayMeFileObject> remoteMusicFiles;
			ArrayList<PlayMeFileObject> localMusicFiles;
			ArrayList<PlayMeFileObject> musicFilesToCopy;
			ArrayList<PlayMeFileObject> musicFilesToDelete;
			ArrayList<PlayMeFileObject> remoteHtmlFiles;
			ArrayList<PlayMeFileObject> localHtmlFiles;
			ArrayList<PlayMeFileObject> htmlFilesToCopy;
			ArrayList<PlayMeFileObject> htmlFilesToDelete;

			// Get remote files
			remoteMusicFiles = new ArrayList<PlayMeFileObject>();
			remoteMusicFiles = getFilePathsRecursively(remoteMusicFiles, MUSIC_FOLDER, musicChannelSftp, "");

			// Get local files
			localMusicFiles  = new ArrayList<PlayMeFileObject>();
			for (application.library.models.PmAppFile i : pmApp.AppPacketFiles)
			{
				if (i._Type.equals("MUSIC_FILES") || i._Type.equals("DEFAULT_SOUND") || i._Type.equals("VIDEO_FILE"))
				{
					String path = ctx.getFilesDir() + i._LocalPath;
					String folder = path.replace("/" + i._Name, "");
					String[] folderParts = folder.split("/");
					String folderName = folderParts[folderParts.length -1];

					PlayMeFileObject fo = new PlayMeFileObject();
					fo.hash = PmHelper.getFileHash(new File(path));
					fo.path = folderName + "/" + i._Name;
					fo.localPath = i._LocalPath;

					localMusicFiles.add(fo);
				}
			}

			// Compare remote COPY and DELETE files
			musicFilesToCopy = compareFileLists(remoteMusicFiles, localMusicFiles).get(0);
			musicFilesToDelete = compareFileLists(remoteMusicFiles, localMusicFiles).get(1);

			// Get remote files
			remoteHtmlFiles = new ArrayList<PlayMeFileObject>();
			remoteHtmlFiles = getFilePathsRecursively(remoteHtmlFiles, HTML_FOLDER, htmlChannelSftp, "");

			// Get local files
			localHtmlFiles = new ArrayList<PlayMeFileObject>();
			for (application.library.models.PmAppFile i : pmApp.AppTemplateFiles)
			{
				String path = ctx.getFilesDir().getAbsolutePath() + i._LocalPath;

				PlayMeFileObject fo = new PlayMeFileObject();
				fo.hash = PmHelper.getFileHash(new File(path));
				fo.path = "appTemplateFiles/" + i._Name;
				fo.localPath = i._LocalPath;

				localHtmlFiles.add(fo);
			}
			for (application.library.models.PmAppFile i : pmApp.AppPacketObjects)
			{
				String path = ctx.getFilesDir().getAbsolutePath() + i._LocalPath;

				PlayMeFileObject fo = new PlayMeFileObject();
				fo.hash = PmHelper.getFileHash(new File(path));
				// Example: "/MyData/apps/7/appObjectDataFiles/x.png" becomes
				// "appObjectDataFiles/x.png".
				fo.path = i._LocalPath.replace("/MyData/apps/" + pmApp.getPacketID() + "/", "");
				fo.localPath = i._LocalPath;

				localHtmlFiles.add(fo);
			}
			for (application.library.models.PmAppFile i : pmApp.AppPacketFiles)
			{
				if (i._Type.equals("MUSIC_CATEG_ICON"))
				{
					String path = ctx.getFilesDir().getAbsolutePath() + i._LocalPath;

					PlayMeFileObject fo = new PlayMeFileObject();
					fo.hash = PmHelper.getFileHash(new File(path));
					// Example: "/MyData/apps/7/appPacketFiles/icons/pop.png" becomes
					// "MUSIC_CATEG_ICONS/icons/pop.png".
					fo.path = i._LocalPath.replace("/MyData/apps/" + pmApp.getPacketID() + "/appPacketFiles", "MUSIC_CATEG_ICONS");
					fo.localPath = i._LocalPath;

					localHtmlFiles.add(fo);
				}
			}
			application.library.models.PmAppFile temp = pmApp.getLogo();
			if (temp != null)
			{
				String path = ctx.getFilesDir().getAbsolutePath() + temp._LocalPath;

				PlayMeFileObject fo = new PlayMeFileObject();
				fo.hash = PmHelper.getFileHash(new File(path));
				fo.path = temp._Name;
				fo.localPath = temp._LocalPath;

				localHtmlFiles.add(fo);
			}

			// Add app JSON file
			String path = AppsHelper.getMyDataAppPacketPath(pmApp) + AppsHelper.appJsonName;

			PlayMeFileObject fo = new PlayMeFileObject();
			fo.hash = PmHelper.getFileHash(new File(path));
			fo.path = AppsHelper.appJsonName;
			// The upload reads this path while the hash comes from getMyDataAppPacketPath. Both
			// must resolve to the same JSON file.
			fo.localPath = StorageHelper.AppsPath + pmApp.getPacketID() + "/" + AppsHelper.appJsonName;

			localHtmlFiles.add(fo);

			// Compare remote COPY and DELETE files
			htmlFilesToCopy = compareFileLists(remoteHtmlFiles, localHtmlFiles).get(0);
			htmlFilesToDelete = compareFileLists(remoteHtmlFiles, localHtmlFiles).get(1);

			// COPY MUSIC files to Temp folder
			// music/play.me.temp/
			musicChannelSftp.cd("/");
			musicChannelSftp.cd(MUSIC_FOLDER);
			// Create temp folder
			createDir(MUSIC_FOLDER_TEMP, musicChannelSftp);
			// Go to temp folder
			musicChannelSftp.cd(MUSIC_FOLDER_TEMP);
			// Create tree
			for (PlayMeFileObject mf : musicFilesToCopy)
			{
				// No "/" is added because localPath already starts with one in this model.
				File file = new File(ctx.getFilesDir().getAbsolutePath() + mf.localPath);

				// Create dirs on RaspBerry
				createTreeDirs(mf.path, musicChannelSftp);

				// Send file
				InputStream in = new FileInputStream(file);
				try { musicChannelSftp.put(in, mf.path); } finally { in.close(); }
			}

			// COPY HTML files to Temp folder
			htmlChannelSftp.cd("/");
			htmlChannelSftp.cd(HTML_FOLDER);
			createDir(HTML_FOLDER_TEMP, htmlChannelSftp);
			htmlChannelSftp.cd(HTML_FOLDER_TEMP);
			createDir("appObjectDataFiles", htmlChannelSftp);
			createDir("appTemplateFiles", htmlChannelSftp);
			createDir("MUSIC_CATEG_ICONS", htmlChannelSftp);
			for (PlayMeFileObject mf : htmlFilesToCopy)
			{
				File file = new File(ctx.getFilesDir().getAbsolutePath() + mf.localPath);

				// Create dirs on RaspBerry
				createTreeDirs(mf.path, htmlChannelSftp);

				// Send file
				InputStream in = new FileInputStream(file);
				try { htmlChannelSftp.put(in, mf.path); } finally { in.close(); }
			}

			// Show loader from PlayMe
			try { ShowMeActivityFactory.getActivity().showHideLoaderFromPlayMe(true); } catch (Exception e) {}

			// DELETE files from main folder
			musicChannelSftp.cd("/");
			musicChannelSftp.cd(MUSIC_FOLDER);
			for (PlayMeFileObject mf : musicFilesToDelete)
				musicChannelSftp.rm(mf.path);

			htmlChannelSftp.cd("/");
			htmlChannelSftp.cd(HTML_FOLDER);
			for (PlayMeFileObject mf : htmlFilesToDelete)
				htmlChannelSftp.rm(mf.path);

			// MOVE FILES FROM TEMP to MAIN folder
			sendSSH_command("rsync -a " + MUSIC_FOLDER + "/" + MUSIC_FOLDER_TEMP + "/" + "*" + " " + MUSIC_FOLDER + "/" + " --remove-source-files");
			sendSSH_command("rsync -a " + HTML_FOLDER + "/" + HTML_FOLDER_TEMP + "/" + "*" + " " + HTML_FOLDER + "/" + " --remove-source-files");

			// DELETE TEMP folder
			musicChannelSftp.cd("/");
			musicChannelSftp.cd(MUSIC_FOLDER);
			deleteDirectoryRecursively(musicChannelSftp, MUSIC_FOLDER_TEMP);

			htmlChannelSftp.cd("/");
			htmlChannelSftp.cd(HTML_FOLDER);
			deleteDirectoryRecursively(htmlChannelSftp, HTML_FOLDER_TEMP);

			// CLEAR EMPTY FOLDERS
			musicChannelSftp.cd("/");
			clearEmptyFolders(MUSIC_FOLDER, musicChannelSftp);

			htmlChannelSftp.cd("/");
			htmlChannelSftp.cd(HTML_FOLDER);
			clearEmptyFolders("appObjectDataFiles", htmlChannelSftp);

			htmlChannelSftp.cd("/");
			htmlChannelSftp.cd(HTML_FOLDER);
			clearEmptyFolders("appTemplateFiles", htmlChannelSftp);

			htmlChannelSftp.cd("/");
			htmlChannelSftp.cd(HTML_FOLDER);
			clearEmptyFolders("MUSIC_CATEG_ICONS", htmlChannelSftp);

			closeMusicChannel();
			closeHtmlChannel();
		}
		catch (Exception ex)
		{
			closeMusicChannel();
			closeHtmlChannel();

			try { ShowMeActivityFactory.getActivity().showHideLoaderFromPlayMe(false); }
			catch (Exception e) {}

			return false;
		}

		// Hide loader from PlayMe
		try { ShowMeActivityFactory.getActivity().showHideLoaderFromPlayMe(false); }
		catch (Exception e) {}

		return true;
	}

	/**
	 * Depth-first walk that enters each subfolder by name and leaves with cd(".."), so the
	 * top-level call ends in the parent of the root. Names of the root folders are not added to
	 * basePath. Example: HTML_FOLDER/appTemplateFiles/t.html gives "appTemplateFiles/t.html". A
	 * file under the temp folder, "play.me.temp/appTemplateFiles/t.html", is stripped to the same
	 * path and gets inTemp set. Each file's hash opens its own SSH session.
	 */
	private static ArrayList<PlayMeFileObject> getFilePathsRecursively(ArrayList<PlayMeFileObject> arr, String remotePath, ChannelSftp sftpChannel, String basePath) throws Exception
    {
    	sftpChannel.cd(remotePath);
    	
    	// Root folders keep the given base path, sub folders extend it
    	if (!remotePath.equals(MUSIC_FOLDER) && !remotePath.equals(HTML_FOLDER))
    	{
    		if (!basePath.isEmpty())
    			basePath += "/" + remotePath;
    		else
    			basePath = remotePath;
    	}
    		
    	Vector<LsEntry> dirInfo = (Vector<LsEntry>)sftpChannel.ls(".");
    	if (!dirInfo.isEmpty())
    	{
    		for (LsEntry entry : dirInfo)
    		{
        		if (entry.getAttrs().isDir() && 
        			!entry.getFilename().equals(".") &&
        			!entry.getFilename().equals(".."))
        		{
        			getFilePathsRecursively(arr, entry.getFilename(), sftpChannel, basePath);
        		}
        		else if (!entry.getFilename().equals(".") && !entry.getFilename().equals(".."))
        		{
        			// pwd gives the absolute directory, so the hash command receives a full path.
        			String dir = sftpChannel.pwd();
        			PlayMeFileObject fo = new PlayMeFileObject();
        			fo.hash = getFileHash(dir + "/" + entry.getFilename());
        			
        			if (!basePath.isEmpty())
        				fo.path = basePath + "/" + entry.getFilename();
        			else
        				fo.path = entry.getFilename();

        			if (fo.path.contains(HTML_FOLDER_TEMP))
        			{
        				fo.path = fo.path.replace(HTML_FOLDER_TEMP + "/", "");
        				fo.inTemp = true;
        			}
        			
        			arr.add(fo);
        		}
    		}
    		sftpChannel.cd("..");
    	}
    	
    	return arr;
    }
	/**
	 * arr1 is the remote list and arr2 the local list. Entries match only when both path and hash
	 * are equal. The result holds the local entries with no match (to copy), then the remote
	 * entries with no match (to delete). Example: local a.mp3 with h1 and remote a.mp3 with h2
	 * puts a.mp3 in both lists.
	 */
	private static ArrayList<ArrayList<PlayMeFileObject>> compareFileLists(ArrayList<PlayMeFileObject> arr1, ArrayList<PlayMeFileObject> arr2) 
	{
		ArrayList<PlayMeFileObject> objects2Copy = new ArrayList<PlayMeFileObject>(arr2);
		for (PlayMeFileObject myObj : arr2)
		{
			for (PlayMeFileObject remObj : arr1)
			{
				if (myObj.path.equals(remObj.path) && 
					myObj.hash.equals(remObj.hash))
				{
					objects2Copy.remove(myObj);
				}
			}
		}
		
		ArrayList<PlayMeFileObject> objects2Delete = new ArrayList<PlayMeFileObject>(arr1);
		for (PlayMeFileObject remObj : arr1)
		{
			for (PlayMeFileObject myObj : arr2)
			{
				if (myObj.path.equals(remObj.path) && 
					myObj.hash.equals(remObj.hash))
				{
					objects2Delete.remove(remObj);
				}
			}
		}
		
		ArrayList<ArrayList<PlayMeFileObject>> finalObjects2deleteAndCopy = new ArrayList<ArrayList<PlayMeFileObject>>();
		finalObjects2deleteAndCopy.add(objects2Copy);
		finalObjects2deleteAndCopy.add(objects2Delete);
		
		return finalObjects2deleteAndCopy;
    }
	/**
	 * Post-order cleanup: it first recurses into subfolders other than "defmsg" and "video", then
	 * lists the folder again and removes it only if nothing but "." and ".." remains. It returns
	 * to the parent before rmdir because remotePath is relative to the parent. A missing folder
	 * makes stat throw, which the sync turns into a false result.
	 */
	private static void clearEmptyFolders(String remotePath, ChannelSftp sftpChannel) throws Exception
    {
    	SftpATTRS attrs = sftpChannel.stat(remotePath);
    	
    	if (attrs.isDir())
    	{
    		sftpChannel.cd(remotePath);
    		
    		Vector<LsEntry> dirInfo = (Vector<LsEntry>)sftpChannel.ls(".");

    		for (LsEntry entry : dirInfo)
    		{
        		if (entry.getAttrs().isDir() &&
        			!entry.getFilename().equals(".") && 
        			!entry.getFilename().equals("..")&&
        			!entry.getFilename().equals("defmsg") &&
        			!entry.getFilename().equals("video"))
        			clearEmptyFolders(entry.getFilename(), sftpChannel);
    		}

    		dirInfo = (Vector<LsEntry>)sftpChannel.ls(".");
    		boolean empty = true;
    		for (LsEntry entry : dirInfo)
    		{
        		if (!entry.getFilename().equals(".") && !entry.getFilename().equals("..")) {
        			empty = false;
                    break;
                }
    		}

    		sftpChannel.cd("..");
    		// MUSIC_FOLDER is passed as an absolute path, so it is the only root this check can
    		// match.
    		if (empty && !remotePath.equals(MUSIC_FOLDER))
    			sftpChannel.rmdir(remotePath);
    	}
    }
	/**
	 * The hash is computed on the remote host as binary SHA-1 piped through base64, and the result
	 * is the last output line. Unchanged files are skipped only if PmHelper.getFileHash yields the
	 * same text. Any failure returns "", which matches no local hash, so the file is uploaded
	 * again.
	 */
	public static String getFileHash(String path)
	{
		try 
		{
			// Single quotes keep the shell from expanding the file name
			String cmd = "openssl dgst -sha1 -binary '" + path.replace("'", "'\\''") + "' | base64";
            return sendSSH_command(cmd);
		} 
		catch (Exception e) {  }
		
		return "";
	}
	
	/**
	 * A failed stat is taken to mean the entry is absent, and mkdir is relative to the current
	 * directory. An existing entry of any kind is left as it is.
	 */
	private static void createDir(String dir, ChannelSftp channel) throws Exception
	{
		SftpATTRS sftpATTRS = null;
		
		try { sftpATTRS = channel.stat(dir); } catch (Exception e) { }
		
		if (sftpATTRS == null)
			channel.mkdir(dir);
	}
	/**
	 * Creates each parent folder of remoteDir under the current directory, entering each one, then
	 * climbs back the same number of levels. Example: "appObjectDataFiles/sub/x.png" reduces to
	 * "appObjectDataFiles/sub/", creates and enters both folders, and returns with two cd("..").
	 * Segments named "MyData" are skipped.
	 */
	private static void createTreeDirs(String remoteDir, ChannelSftp channel) throws Exception
	{
		File tempFile = new File(remoteDir);
		String tempDir = tempFile.getName();
		String dir = remoteDir.replace(tempDir, "");

		String[] arr = dir.split("/");

		int c = 0;
		for (String s : arr) 
		{
			if (!s.isEmpty() && !s.equals("MyData")) 
			{
				createDir(s, channel);
				channel.cd(s);
				c++;
			}
		}

		for (int i = 0; i < c; i++) 
			channel.cd("..");
	}
	/**
	 * Post-order delete: files are removed with rm, and directories are emptied and then removed
	 * from their parent. The channel ends where it started. stat throws if remoteDir does not
	 * exist.
	 */
	public static void deleteDirectoryRecursively(ChannelSftp channel, String remoteDir) throws Exception 
	{
		SftpATTRS attrs = channel.stat(remoteDir);

		if (attrs.isDir()) 
		{
			channel.cd(remoteDir);

			Vector<LsEntry> dirInfo = (Vector<LsEntry>) channel.ls(".");
			for (LsEntry entry : dirInfo) 
			{
				if(!entry.getFilename().equals(".") && !entry.getFilename().equals(".."))
					deleteDirectoryRecursively(channel, entry.getFilename());
			}
			channel.cd("..");
			channel.rmdir(remoteDir);
		} 
		else 
			channel.rm(remoteDir);
	}
}
