// Заглушка сервера обновлений магазина (настоящий сервер не входит в проект).
// Запуск: java stubs/UpdateServer.java PORT FILE
// Слушает 127.0.0.1:PORT, обслуживает соединения по одному: читает одну строку запроса,
// на "get" отдаёт содержимое FILE, на "ver" - MD5 файла FILE (32 шестнадцатеричных знака),
// и закрывает соединение. FILE читается заново при каждом запросе.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

public class UpdateServer {
	public static void main(String[] args) throws Exception {
		int port=Integer.parseInt(args[0]);
		Path file=Path.of(args[1]);
		try (ServerSocket listener=new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("Сервер обновлений слушает порт "+port+", файл "+file);
			while (true) {
				try (Socket client=listener.accept()) {
					String cmd=new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
					OutputStream out=client.getOutputStream();
					if ("get".equals(cmd)) {
						out.write(Files.readAllBytes(file));
					} else if ("ver".equals(cmd)) {
						out.write(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file))).getBytes());
					}
					out.flush();
					System.out.println("Запрос "+cmd+" обслужен");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
