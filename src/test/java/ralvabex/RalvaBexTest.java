/*
 * Tests the ralvabex Ant task inside a throwaway project in a temporary folder, where a taskdef
 * declares the task. Each test writes a source file and runs the task, either from build-file XML
 * or by creating and executing it directly. It then checks either the .pp file written beside the
 * input or the messages captured from the logger.
 */
package ralvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RalvaBexTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds the logger's output so tests can search it for messages; JUnit builds a new test
     * object per test, so no log carries over.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    /** Configures a project from a build file that declares the task, then runs its top-level tasks. */
    private Project project(String tasks) throws Exception {
        File build = tmp.newFile("build.xml");
        Files.write(build.toPath(), ("<project><taskdef name=\"ralvabex\" classname=\"ralvabex.RalvaBex\"/>"
            + tasks + "</project>").getBytes());
        Project p = new Project();
        p.init();
        // Makes ${basedir} in the build file resolve to the temporary folder.
        p.setBaseDir(tmp.getRoot());
        DefaultLogger logger = new DefaultLogger();
        // At MSG_INFO, info, warning and error messages are printed, while verbose and debug
        // messages are dropped.
        logger.setMessageOutputLevel(Project.MSG_INFO);
        logger.setOutputPrintStream(new PrintStream(log));
        p.addBuildListener(logger);
        ProjectHelper.configureProject(p, build);
        return p;
    }

    @Test
    public void rewritesFirstNonEmptyArgumentOfEachLine() throws Exception {
        Files.write(tmp.newFile("In.java").toPath(), Arrays.asList("throw new RuntimeException(e);",
            "throw new RuntimeException();", "new RuntimeException(a); new RuntimeException(b);"));
        project("<ralvabex jjsrcfile=\"${basedir}/In.java\"/>");
        // On each line only the first call with a non-empty argument gets .toString(): the empty
        // call is left alone, and on the third line b stays as it is.
        assertEquals(Arrays.asList("throw new RuntimeException(e.toString());", "throw new RuntimeException();",
            "new RuntimeException(a.toString()); new RuntimeException(b);"),
            Files.readAllLines(new File(tmp.getRoot(), "In.java.pp").toPath()));
    }

    @Test
    public void missingFileStopsTheTaskWithoutFailingTheBuild() throws Exception {
        File later = tmp.newFile("Later.java");
        // An empty task list still declares the taskdef, so createTask can build the task for
        // direct setup.
        RalvaBex task = (RalvaBex) project("").createTask("ralvabex");
        task.setJjsrcfile(new File(tmp.getRoot(), "Missing.java").getPath());
        task.setJjsrcfile(later.getPath());
        task.execute();
        // execute returns normally and the failure shows up only as a logged message, with no .pp
        // output for the later file.
        assertTrue(log.toString().contains("Error while filtering debug info"));
        assertFalse(new File(later.getPath() + ".pp").exists());
    }
}
