import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin) in generate-sources. Maven puts no AAR on a class
 * path, so this unpacks each AAR that target/dependencies.txt lists into target/aars, copies the
 * classes of its classes.jar into target/classes (test-scope AARs into target/test-classes), then
 * runs aapt once, from the project folder, over the app's res and every AAR's res, which writes R and target/resources.ap_.
 * Arguments: the target directory and the framework-res.apk to link against.
 */
public class Prepare {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        Path base = Paths.get("").toAbsolutePath();
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        for (String line : Files.readAllLines(target.resolve("dependencies.txt"))) {
            line = line.trim();
            int at = line.indexOf(":/");
            if (at < 0 || !line.contains(".aar")) continue;
            String[] coords = line.substring(0, at).split(":");
            String file = line.substring(at + 1).split(" ")[0];
            String scope = coords[coords.length - 1];
            Path dir = target.resolve("aars").resolve(coords[0] + "_" + coords[1]);
            unzip(Paths.get(file), dir);
            Path out = target.resolve(scope.equals("test") ? "test-classes" : "classes");
            Path classes = dir.resolve("classes.jar");
            if (Files.exists(classes)) unzip(classes, out);
            if (scope.equals("test")) continue;
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                    .matcher(new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), "UTF-8"));
            if (m.find()) packages.add(m.group(1));
        }
        Path r = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(r);
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) { cmd.add("-S"); cmd.add(res); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.addAll(Arrays.asList("--extra-packages", String.join(":", packages),
                "-J", r.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }

    private static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
