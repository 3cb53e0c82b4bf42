/*
 * Reads a text stream to its end, echoes each line with a prefix, and takes two true or false
 * flags from key=value lines into a VersionInfo.
 */
package ca.ralvivio.intro;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MedoLauncherStreamGobbler {
    private InputStream is;
    private String type;
    
    public MedoLauncherStreamGobbler(InputStream is) {
        this.is = is;
        // GB is the prefix printed before each echoed line when no type is given.
        type="GB";
    }
    
    public MedoLauncherStreamGobbler(InputStream is, String type) {
        this.is = is;
        this.type = type;
    }

    public VersionInfo getProp()
    {
    	String newVersionAvailableValue=null;
    	String mustUpdateNowValue=null;
        try
        {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line=null;
            // readLine blocks until a line arrives or the stream ends, so getProp returns only
            // after the writer closes it; a later matching line overwrites an earlier value.
            while ( (line = br.readLine()) != null) {
                System.out.println(type + " >" + line);   
                if(line.startsWith("newVersionAvailable")){
                	// The split must give exactly two parts: newVersionAvailable=true yields true,
                	// while newVersionAvailable= gives one part and a=b=c gives three, and both
                	// are ignored.
                	String[] prop = line.split("=");
                	if(prop.length==2)
                	newVersionAvailableValue = prop[1]; 
                }
                if(line.startsWith("mustUpdateNow")){
                	String[] prop = line.split("=");
                	if(prop.length==2)
                	mustUpdateNowValue = prop[1]; 
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new VersionInfo(newVersionAvailableValue, mustUpdateNowValue);
    }
    
    /**
     * A non-static inner class, so creating one needs a gobbler instance.
     */
    public class VersionInfo{
    	public Boolean updateAvailable = null;
    	public Boolean mustUpdateNow = null;

		public VersionInfo(String updateAvailable, String mustUpdateNow) {
			super();
			// Only the exact strings true and false set a flag; null, True or yes leave it null,
			// meaning unknown.
			if(updateAvailable!=null){
				if(updateAvailable.equals("true")){
					this.updateAvailable = true;
				}else if(updateAvailable.equals("false")){
					this.updateAvailable = false;
				}
			}	
			if(mustUpdateNow!=null){
				if(mustUpdateNow.equals("true")){
					this.mustUpdateNow = true;
				}else if(mustUpdateNow.equals("false")){
					this.mustUpdateNow = false;
				}
			}			 
		}	
    	
    }
}
