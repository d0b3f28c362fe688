/*
 * Post-processes generated Java sources as an Ant task: execute reads each file name collected by
 * setJjsrcfile line by line and writes the result to a sibling file with a ".pp" suffix, leaving
 * the input unchanged. On each line, the argument of the first "new RuntimeException(" call, up to
 * the next ')', gets ".toString()" appended when it is non-empty.
 */
package ralvabex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Vector;

import org.apache.tools.ant.taskdefs.MatchingTask;

public class RalvaBex
    extends MatchingTask {
    private Vector sourceDirs;
    private String destDir;
    /**
     * Text searched for on each line; its length marks where the constructor argument starts.
     */
    private String newRuntimeException = "new RuntimeException(";
    /**
     * Filled by setJjsrcfile in call order, which is the order execute processes the files in.
     */
    private Vector jjsrcfiles = new Vector(10);

    public RalvaBex() {
        sourceDirs = new Vector();
    }

    /**
     * Each call appends, so a repeated name is processed again.
     */
    public void setJjsrcfile(String s) {
        log("JJ source file " + s);
        jjsrcfiles.addElement(s);
    }

    public void execute() {
        log("PostProcessing source files generated from JJ");

        for (int h = 0; h < jjsrcfiles.size(); h++) {
            String filename = (String)jjsrcfiles.elementAt(h);
            log("PostProcessing file " + filename);
            try {
                File inputfile = new File(filename);
                // For example, "Parser.java" is written to "Parser.java.pp".
                File outputfile = new File(filename + ".pp");
                FileInputStream f = new FileInputStream(inputfile);
                BufferedInputStream in = new BufferedInputStream(f);
                BufferedReader input = new BufferedReader(new InputStreamReader(in));

                outputfile.createNewFile();
                Writer buf = new BufferedWriter(new FileWriter(outputfile));

                PrintWriter output = new PrintWriter(buf);
                while (input.ready()) {

                    String s = input.readLine();
                    // Only the first match counts, so a second call on the same line is copied
                    // unchanged.
                    int k = s.indexOf(newRuntimeException);
                    int i;
                    int n = -1;
                    String firststring = "ERROR";
                    String middlestring = "ERROR";
                    String laststring = "ERROR";
                    int argstart = 0;
                    if (k >= 0) {
                        log("line = " + s);
                        /*The first part of the matching string*/
                        firststring = s.substring(0, k);
                        argstart = k + newRuntimeException.length();
                        // If no ')' follows on this line, n stays -1 and the line is copied as is.
                        for (i = argstart; i < s.length(); i++) {
                            if (s.charAt(i) == ')') {
                                middlestring = s.substring(argstart, i);
                                laststring = s.substring(i);
                                n = i;
                                break;
                            }
                        }
                    }
                    // append ".toString()" to a non-empty RuntimeException argument
                    if ( (n != -1) && (n > argstart)) {

                        s = firststring + newRuntimeException + middlestring +
                            ".toString()" + laststring;
                    }

                    output.println(s);

                }

                f.close();
                in.close();
                input.close();
                buf.close();
            }
            catch (Exception e) {
                log("Error while filtering debug info");
                log(e.toString());
                return;
            }

        }

    }

}
