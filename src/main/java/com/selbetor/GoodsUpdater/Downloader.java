/*
 * Downloads a new admgoods.jar from a server over plain sockets into a temporary folder and checks
 * its MD5 against the string the server returns for the "ver" command. It then moves the current
 * admgoods.jar in the working directory to an archive folder under a timestamped name and puts the
 * downloaded jar in its place. main drives this sequence. getserverfile and getserverstring each
 * open their own connection, so the server receives "get" and "ver" as separate requests. When a
 * step reports failure, main logs it through LogWriter, shows an error dialog and exits with
 * status 1.
 */
package com.selbetor.GoodsUpdater;

import java.awt.BorderLayout;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Downloader {
	//Размер принимаемого файла
	public static final int FILE_SIZE = 6022386;
	
	public static void main(String[] args) throws IOException {
		// The first three arguments are ip, port and log directory; a fourth overrides the temp
		// folder and a fifth overrides the archive folder.
		if (args.length<3){
			JOptionPane.showMessageDialog(null, "Отсутствуют обязательные входные параметры. " +
					"ip port lod_dir", "Сообщение", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		
        // открываем окошко с анимацией ожидания
		JFrame frame = new JFrame("Обновление");
        frame.setUndecorated( true );  
        frame.setSize(64, 64);
        frame.setLocationRelativeTo(null);  
        ImageIcon loadingIcon = new ImageIcon(Downloader.class.getResource("/com/selbetor/GoodsUpdater/resource/wait.gif")); 
        JLabel iconLabel = new JLabel(); 
        iconLabel.setIcon(loadingIcon); 
        frame.add(iconLabel, BorderLayout.CENTER);
		frame.setVisible(true);
		
        //получим входные параметры 
		String ip=args[0]; int port=Integer.parseInt(args[1].replaceAll("[^0-9]", ""));
		//инициализируем класс логирования
		LogWriter logwriter=new LogWriter(args[2]);
		//делаем настройки по умолчанию
		String tmp_dir="/var/opt/bukshop/tmp"; String old_jar="/var/opt/bukshop/old_jar";//по умолчанию
		if (args.length>3) tmp_dir=args[3];
		if (args.length>4) old_jar=args[4];
		//создадим папку для файла получаемого из сети
		File tmp = new File(tmp_dir);
		// mkdir creates only the last path element, and the folder's existence is checked again
		// afterwards instead of relying on mkdir's return value.
		if ((!tmp.exists())) {
			tmp.mkdir();
            if (!tmp.exists()){
    			logwriter.writeErr("Ошибка создания папки "+tmp_dir);
    			JOptionPane.showMessageDialog(null, "Ошибка создания папки "+tmp_dir, "Сообщение", JOptionPane.ERROR_MESSAGE);
        		System.exit(1);
            }
            logwriter.writeOp("Папка созадана "+tmp_dir);
		}
		//создадим папку для хранения старых файлов
		File old = new File(old_jar);
		if ((!old.exists())) {
			old.mkdir();
            if (!old.exists()){
    			logwriter.writeErr("Ошибка создания папки "+old);
    			JOptionPane.showMessageDialog(null, "Ошибка создания папки "+old, "Сообщение", JOptionPane.ERROR_MESSAGE);
        		System.exit(1);
            }
            logwriter.writeOp("Папка созадана "+old);
		}
		//скачиваем файл
		if(!(getserverfile(ip,port,tmp_dir+File.separator+"admgoods.jar"))){
			logwriter.writeErr("Ошибка загрузки файла "+tmp_dir+File.separator+"admgoods.jar");
			JOptionPane.showMessageDialog(null, "Ошибка загрузки файла "+tmp_dir+File.separator+"admgoods.jar", "Сообщение", JOptionPane.ERROR_MESSAGE);
    		System.exit(1);
		}
		logwriter.writeOp("Файл скачен "+tmp_dir+File.separator+"admgoods.jar");
		//Проверить контрольную сумму файла 
		String loc_md5=getlocalMD5(tmp_dir+File.separator+"admgoods.jar");
		String srv_md5=getserverstring(ip,port,"ver");
		// Both sides are trimmed so a trailing newline in the server reply does not fail the
		// match; a failed "ver" request yields "", which cannot equal a hex digest.
		if (!(loc_md5.trim().equals(srv_md5.trim()))){
			logwriter.writeErr("Ошибка контрольной суммы скаченного файла.");
			JOptionPane.showMessageDialog(null, "Ошибка контрольной суммы скаченного файла.", "Сообщение", JOptionPane.ERROR_MESSAGE);
    		System.exit(1);			
		}
		logwriter.writeOp("Контрольная сумма верна");
		//переместить старую версию программы в папку хранения старых версий
		Date currentDate = new Date();
		SimpleDateFormat d=new SimpleDateFormat("yMMd_hhmmss");
		// The timestamp suffix gives each archived copy its own name within one second.
		String old_ver_file=old_jar+File.separator+"admgoods"+d.format(currentDate)+".jar";
		// A relative path, resolved against the process's working directory.
		File admgoods=new File("admgoods.jar");
		// With no existing jar, archiving is skipped, and old_ver_file is never created.
		if (admgoods.exists()) {
		if(!(admgoods.renameTo(new File(old_ver_file)))){
			logwriter.writeErr("Ошибка перемещения файла admgoods.jar в "+old_ver_file);
			JOptionPane.showMessageDialog(null, "Ошибка перемещения файла admgoods.jar в "+old_ver_file, "Сообщение", JOptionPane.ERROR_MESSAGE);
    		System.exit(1);			
		}
		logwriter.writeOp("Текущий файл перемещен в "+old_ver_file);
		}
		//переместить скачанный файл в папку 
		boolean ok=true;
		admgoods=new File(tmp_dir+File.separator+"admgoods.jar");
		if (admgoods.exists()) {
			if ((admgoods.renameTo(new File("admgoods.jar")))){
			} else {
				logwriter.writeErr("Ошибка перемещения файла "+tmp_dir+File.separator+"admgoods.jar в "+"admgoods.jar");
				JOptionPane.showMessageDialog(null, "Ошибка перемещения файла "+tmp_dir+File.separator+"admgoods.jar в "+"admgoods.jar", "Сообщение", JOptionPane.ERROR_MESSAGE);
				ok=false;
			}
		} else {
			ok=false;
		}
		// Rollback renames the archived jar back to admgoods.jar. When nothing was archived, this
		// reports an undo error. The process exits with status 1 on every rollback path.
		if (!(ok)) {
			//отменить установку
			admgoods=new File(old_ver_file);
			if (admgoods.exists()) {
				if ((admgoods.renameTo(new File("admgoods.jar")))){
				} else {
					logwriter.writeErr("Ошибка отмены установки");
					JOptionPane.showMessageDialog(null, "Ошибка отмены установки", "Сообщение", JOptionPane.ERROR_MESSAGE);
					System.exit(1);
				}
			}else{
				logwriter.writeErr("Ошибка отмены установки");
				JOptionPane.showMessageDialog(null, "Ошибка отмены установки", "Сообщение", JOptionPane.ERROR_MESSAGE);
				System.exit(1);			
			}
			System.exit(1);
		}
		
		//сообщить об успешной установке
		logwriter.writeOp("Установка завершена успешно. Перезапустите программу.");
		JOptionPane.showMessageDialog(null, "Установка завершена успешно. Перезапустите программу.", "Сообщение", JOptionPane.PLAIN_MESSAGE);
		//завершить работу программы
		System.exit(0);
	}
	
	/**
	 * Sends cmd plus a newline and collects bytes until the server closes the connection. Each
	 * byte is cast to a char, so only single-byte text comes through unchanged. Any IOException
	 * returns "".
	 */
	static String getserverstring(String ip,int port,String cmd){
		Socket server = null;
		String result = "";
		try {
			server = new Socket(ip, port);
			OutputStream out = server.getOutputStream();
	        InputStream in = server.getInputStream();
	        // отправляем запрос на версию файла
	        out.write((cmd+"\n").getBytes());
	        int c=0;
	        //активное ожидание ответа от сервера
            while ((c= (in.read()))!=-1){ //считываем символы ответа
            	result+=(char) c;
            };
            return result;
	} catch (IOException e1) {
		return "";
	} finally {
            try {
            	if (server!=null){
            		server.close();
            	}
            } catch (IOException e) {
                e.printStackTrace();
      }
	}
	}

	/**
	 * Returns the file's MD5 as lowercase hex, or null when reading the file throws.
	 */
	static String getlocalMD5(String file_path){
		
		File file = new File(file_path);
		
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		String hashtext = null;
		try {
			hashtext = getFileChecksum(md,file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hashtext;
	}
	
	/**
	 * Sends "get" and stores the reply at path. Returns false on an IOException while connecting,
	 * reading, writing or closing.
	 */
	static boolean getserverfile(String ip,int port,String path) {
		Socket server = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		int bytesRead = 0;
		try {
			server = new Socket(ip, port);
			OutputStream out = server.getOutputStream();
	        InputStream in = server.getInputStream();
	        // отправляем запрос на скачивание файла
	        out.write("get\n".getBytes());
	        out.flush();
	        // скачиваем файл
	        byte[] mybytearray = new byte[FILE_SIZE];
	        fos = new FileOutputStream(path);
	        bos = new BufferedOutputStream(fos);
	        int temp_bytesRead;
	        do {
	        // Each read fills the buffer from offset bytesRead into the space still free. A result
	        // of -1 marks end of stream and ends the loop; a result of 0 just loops again.
	        temp_bytesRead = in.read(mybytearray, bytesRead, mybytearray.length - bytesRead);
	          if (temp_bytesRead >= 0)
	            bytesRead += temp_bytesRead;
	        } while (temp_bytesRead > -1 && bytesRead < mybytearray.length);
	        bos.write(mybytearray, 0, bytesRead);
	        bos.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (bos != null) {
					bos.close();
				}
				if (server != null) {
					server.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Feeds the file to the digest in 1024-byte chunks, then formats the final hash as two hex
	 * digits per byte.
	 */
	private static String getFileChecksum(MessageDigest digest, File file) throws IOException
	{
		//Get file input stream for reading the file content
		FileInputStream fis = new FileInputStream(file);
		 
		//Create byte array to read data in chunks
		byte[] byteArray = new byte[1024];
		int bytesCount = 0; 
		 
		//Read file data and update in message digest
		while ((bytesCount = fis.read(byteArray)) != -1) {
			digest.update(byteArray, 0, bytesCount);
		};
		 
		//close the stream; We don't need it now.
		fis.close();
		 
		//Get the hash's bytes
		byte[] bytes = digest.digest();
		 
		//This bytes[] has bytes in decimal format;
		//Convert it to hexadecimal format
		StringBuilder sb = new StringBuilder();
		for(int i=0; i< bytes.length ;i++)
		{
			// The & 0xff maps a signed byte to 0..255. Adding 0x100 forces three hex digits, and
			// substring(1) keeps the last two. For example, 0x0a gives "10a" and then "0a", so the
			// leading zero survives.
			sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		 
		//return complete hash
	   return sb.toString();
	}
}
