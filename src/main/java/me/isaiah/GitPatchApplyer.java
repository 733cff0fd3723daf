package me.isaiah;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * This is for applying git patchs on windows systems.
 * [1] Git must be in your systems path.
 * [2] The folder variable names the folder that holds all of the needed patches.
 * [3] %parent% resolves to the folder one above the working directory.
 */
public class GitPatchApplyer {
    public static void main(String[] args) throws IOException, InterruptedException {
        System.out.println("Starting windows patch applyer...");

        String folder = "%parent%Rainbow-Patches";
        File file = null;
        File userDir = new File(System.getProperty("user.dir"));

        if (folder.startsWith("%parent%")) {
            String parentDir = userDir.getParent();
            // Splitting "%parent%Rainbow-Patches" on the marker gives ["", "Rainbow-Patches"], so
            // index 1 is the folder name after the marker.
            file = new File(parentDir, folder.split("%parent%")[1]);
        }

        System.out.println("Using patches from: " + file.getAbsolutePath());

        File[] patches = file.listFiles();
        Arrays.sort(patches);
        for (File f : patches) {
            // Each patch file gets its own git am call, run through the Windows shell.
            ProcessBuilder pb = new ProcessBuilder("cmd.exe", "/c", "git am --3way --ignore-whitespace", f.getAbsolutePath());
            // Merges git's error output into stdout, so the one reader below shows failures too
            // and no second stream is left unread.
            pb.redirectErrorStream(true);

            Process process = null;
            try {
                process = pb.start();
            } catch (IOException e) {
                e.printStackTrace();
                System.exit(1);
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "_null_";

            while (true) {
                try {
                    // Stops once git closes its output.
                    if (!((line = in.readLine()) != null)) break;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                System.out.println("[PATCHAPPLYER]: " + line);
            }
            in.close();

            // Stops at the first patch that fails, with git's exit status: the later ones build on it.
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                System.exit(exitCode);
            }
        }

    }

}
