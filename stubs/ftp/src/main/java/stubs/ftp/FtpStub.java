package stubs.ftp;

import java.util.List;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

/**
 * Stand-in for the FTP server of MED-Office backups: serves, read-only and to the anonymous user, a folder
 * holding one subfolder per FTP client code with its *.backup files.
 * Usage: <code>java -jar ftpstub.jar &lt;folder&gt; [port, 2121 by default]</code>, on 127.0.0.1.
 */
public class FtpStub {

	public static void main(String[] args) throws Exception {
		BaseUser user = new BaseUser();
		user.setName("anonymous");
		user.setHomeDirectory(args[0]);
		user.setAuthorities(List.<Authority>of());
		FtpServerFactory server = new FtpServerFactory();
		server.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		server.getUserManager().save(user);
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(args.length > 1 ? Integer.parseInt(args[1]) : 2121);
		server.addListener("default", listener.createListener());
		server.createServer().start();
	}
}
