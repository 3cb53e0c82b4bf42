/*
 * Sends platform log entries of warning and error severity to a java.util.logging logger and
 * ignores every other severity.
 */
package ca.ralvivio.intro;

import java.util.logging.Logger;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;

public class LoggerListener implements ILogListener {
	private static final Logger LOGGER = Logger.getLogger( LoggerListener.class.getName() );

	public void logging(IStatus status, String plugin) {
		if(status.getSeverity()==IStatus.WARNING){
			if(status.getException()==null){
				LOGGER.warning(status.getMessage());
			}else if(status.getException().getMessage()!=null && status.getException().getMessage().indexOf("disposed")!=-1){
				System.out.println(status.getException());
			}else{
				LOGGER.warning(status.getMessage() + status.getException());
			}
		}else if(status.getSeverity()==IStatus.ERROR){
			if(status.getException()==null){
				LOGGER.severe(status.getMessage());
			}else if(status.getException().getMessage()!=null && status.getException().getMessage().indexOf("disposed")!=-1){
				System.out.println(status.getException());
			}else{
				LOGGER.severe(status.getMessage() + status.getException());
			}
		}
	}
}
