package com.selbetor.GoodsUpdater;

/**
 * Version string of this updater; it is not compared with the downloaded file anywhere here.
 */
public class Config {
	public static String version="1.0.2";
	//пееключатели и параметры логирования
	
    public static String log_postfix=".log";	//суффикс файла логов
    public static String log_prefix="cmd.update."; //префикс файла логов
    /**
     * Date pattern in the log file name, so all messages from one day append to one file.
     */
    public static String log_date_format="yyMMdd"; //формат даты в имени файла логов
    public static boolean print_all_on_screan=true;		//Логировать всё на экран
    public static boolean print_error_on_screan=true;	//Логировать ошибки на экран
    public static boolean print_all_in_file=true;		//Логировать всё в файл
    public static boolean print_error_in_file=true;		//Логировать ошибки в файл
    public static String print_date_format="HH-mm-ss"; //формат вывода даты для лога
}
