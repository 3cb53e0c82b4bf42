/*
 * Dialog that lists FTP files in a table with name, size and date columns, and offers Close and
 * Download buttons. createPersonnalArea builds the table and attaches each FTPFile to its row.
 * btnPressed later reads the selected row back from that table. When Download is pressed with
 * exactly one row selected, that file becomes the dialog's returned value. main opens the dialog
 * with two sample files.
 */
package ca.ralvivio.intro;

import ca.ralvivio.controls.MsgBox;
import ca.ralvivio.ftp.FTPFile;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ShowFtpDirectoryWindow extends MsgBox
{

    private static final String OK = Messages.getString("btnClose.text"); //$NON-NLS-1$
    private static final String DOWNLOAD = Messages.getString("btnDownload.text"); //$NON-NLS-1$

    /**
     * May be null or empty, in which case the table shows only its column headers.
     */
    private final FTPFile[] files;
    private FTPFile fileToDownload = null;
    /**
     * Created in createPersonnalArea and read in btnPressed, so the area must be built before any
     * button press is handled.
     */
    Table table;

    /**
     * @param parentShell
     * @param files the files to list
     */
    public ShowFtpDirectoryWindow(Shell parentShell, FTPFile[] files)
    {

        super(parentShell, Messages.getString("fichiers.disponibles"), null, null); //$NON-NLS-1$
        this.files = files;
        // The order of labels matters: btnPressed treats id 1 as Download, which is this label's
        // position in the array.
        setButtonLabels(new String[] { OK, DOWNLOAD });
        setImageType(MessageDialog.NONE);
    }

    @Override
    protected Control createPersonnalArea(Composite parent)
    {
        Composite main = new Composite(parent, SWT.NONE);
        main.setLayout(new GridLayout());

        // Table listing the files
        table = new Table(main, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 240;
        table.setLayoutData(data);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        // Setup the table columns
        String[] titles = { "Nom du fichier / File Name", "Taille / Size", "Date" };
        for (String title : titles)
        {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(title);
        }

        // Fill the table with the files, if any
        if (files != null && files.length > 0)
        {
            for (FTPFile file : files)
            {
                TableItem item = new TableItem(table, SWT.NONE);
                // The row keeps its FTPFile so that btnPressed can return it directly from the
                // selection, with no index lookup.
                item.setData(file);
                // getModifiedDate must not be null here. Also, the date column shows Date.toString
                // rather than the output of getDate.
                item.setText(new String[] { file.getName(), getSize(file.getSize()), file.getModifiedDate().toString(),
                        file.toString() });
            }
        }

        for (int i = 0; i < titles.length; i++)
        {
            // Packing runs after the rows are added, so each column is sized to fit its widest
            // cell or its header.
            table.getColumn(i).pack();
        }

        return main;
    }

    @Override
    protected void btnPressed(int btnId)
    {
        // The table allows multi-selection, but a press with zero or several rows selected leaves
        // the returned value unset.
        if (btnId == 1 && table.getSelectionCount() == 1)
        {
            fileToDownload = (FTPFile) table.getSelection()[0].getData();
            setReturnedValue(fileToDownload);
        }
    }

    /**
     * Return the date in string format; currently always empty
     * 
     * @param date
     * @return an empty string
     */
    protected String getDate(Date date)
    {
        return ""; //$NON-NLS-1$
    }

    /**
     * Return the size in kb in string format
     * 
     * @param size size in bytes
     * @return the size in kb
     */
    protected String getSize(long size)
    {
        // Integer division truncates toward zero. For example, 123455 bytes becomes 120, since 120
        // × 1024 = 122880, and any size under 1024 shows as "0 kb".
        int kb = (int) (size / 1024);
        return String.valueOf(kb) + " kb";
    }

    /**
     * Manual demo. The two sample sizes display as "120 kb" and "877 kb" (898555 / 1024 = 877).
     */
    public static void main(String[] args)
    {
        FTPFile file = new FTPFile();
        file.setName("/eclipse/test1");
        file.setModifiedDate(Calendar.getInstance().getTime());
        file.setSize(123455L);

        FTPFile file1 = new FTPFile();
        file1.setName("/eclipse/test2");
        file1.setModifiedDate(Calendar.getInstance().getTime());
        file1.setSize(898555L);

        ShowFtpDirectoryWindow dialog = new ShowFtpDirectoryWindow(Display.getDefault().getActiveShell(), new FTPFile[] { file, file1 });
        dialog.open();

    }

}
