/*
 * Checks that GitPatchApplyer, run as a separate Java process inside a fresh git repository,
 * commits three exported patches back in order and reports a stray non-patch file in the patch
 * folder.
 */
package me.isaiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class GitPatchApplyerTest {
    @Test
    public void appliesThePatchSeriesInOrder() throws Exception {
        File tmp = Files.createTempDirectory("patchapplyer").toFile();
        File repo = new File(tmp, "repo");
        File patches = new File(tmp, "Rainbow-Patches");
        File file = new File(repo, "file.txt");
        repo.mkdir();
        run(repo, "git", "init");
        run(repo, "git", "config", "user.name", "Test");
        run(repo, "git", "config", "user.email", "test@example.com");
        String text = "";
        // After the loop the file holds four lines, "change 0" to "change 3", one commit per line.
        for (int i = 0; i < 4; i++) {
            text += "change " + i + "\n";
            Files.write(file.toPath(), text.getBytes());
            run(repo, "git", "add", "file.txt");
            run(repo, "git", "commit", "-m", "change " + i);
        }
        // Writes the last three commits (change 1 to 3) as patch files, then the reset leaves only
        // "change 0" committed.
        run(repo, "git", "format-patch", "-3", "-o", patches.getPath());
        run(repo, "git", "reset", "--hard", "HEAD~3");
        Files.write(new File(patches, "stray.txt").toPath(), "no patch".getBytes());

        // Needs compiled classes under target/classes; the child runs with the repository as its
        // working directory.
        String output = run(repo, System.getProperty("java.home") + "/bin/java",
                "-cp", new File("target/classes").getAbsolutePath(), "me.isaiah.GitPatchApplyer");

        assertEquals(text, new String(Files.readAllBytes(file.toPath())));
        // git log lists newest first, so the subjects must appear reversed.
        assertEquals("change 3\nchange 2\nchange 1\nchange 0\n", run(repo, "git", "log", "--format=%s"));
        assertTrue(output, output.contains("[PATCHAPPLYER]: Patch format detection failed."));
    }

    private static String run(File dir, String... command) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
        // Puts the stubs directory ahead of the inherited PATH in the child's environment.
        pb.environment().put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        File out = File.createTempFile("output", ".txt");
        // The exit code is ignored; stdout and stderr are merged into one temporary file.
        pb.redirectOutput(out).start().waitFor();
        return new String(Files.readAllBytes(out.toPath()));
    }
}
