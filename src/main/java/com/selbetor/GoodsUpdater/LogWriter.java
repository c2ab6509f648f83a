package com.selbetor.GoodsUpdater;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes messages to the console and to a daily file. An instance made with the no-argument
 * constructor writes nothing.
 */
public class LogWriter {
	private static SimpleDateFormat df = new SimpleDateFormat(Config.log_date_format);
	private static SimpleDateFormat df2 = new SimpleDateFormat(Config.print_date_format);
	String DirPath="";
	boolean noaction=false;
	
	public LogWriter(String log_dir){
		DirPath=log_dir;
    	//Проверяем наличие папки для логов
		File f = new File(DirPath);
		// If mkdirs fails, nothing is reported here; later file writes fail and only print stack
		// traces.
		if (!f.exists()) f.mkdirs();
	}
	public LogWriter(){
		noaction=true;
	}

	public void writeOp(String str){
		//логируем в зависимости от настроек
		//если настроено логирование на экран и если это важно
		if ((Config.print_all_on_screan) && (!(noaction))) {
			System.out.println("("+df2.format(new Date())+")"+str);
		}
		//если настроено логирование в файл и если это важно
		if ((Config.print_all_in_file) && (!(noaction))){
        try {
            // The file is opened in append mode on every call. Its name uses the date at write
            // time.
            FileWriter fileWriter = new FileWriter(DirPath+"/"+Config.log_prefix+df.format(new Date())+Config.log_postfix, true);
            PrintWriter printWriter = new PrintWriter(fileWriter);
            // ":O:" marks operation messages; writeErr uses ":E:".
            printWriter.println(df2.format(new Date())+":O:"+str);
            printWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
		}

	}
	
	public void writeErr(String str){
		//логируем в зависимости от настроек
		//если настроено логирование на экран и если это важно
		if ((Config.print_error_on_screan) && (!(noaction))) {
			System.out.println("("+df2.format(new Date())+")"+str);
		}
		//если настроено логирование в файл и если это важно
		if ((Config.print_error_in_file) && (!(noaction))){
        try {
            FileWriter fileWriter = new FileWriter(DirPath+"/"+Config.log_prefix+df.format(new Date())+Config.log_postfix, true);
            PrintWriter printWriter = new PrintWriter(fileWriter);
            printWriter.println(df2.format(new Date())+":E:"+str);
            printWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
		}

	}

}
