/*
 * Prepares an Android Maven build before compilation. main reads the archive lists and unpacks
 * every listed AAR, test AAR and apklib into numbered directories under target. It copies the AAR
 * and test AAR jars into target/classes and target/test-aar-classes, then runs aapt once over the
 * app's and libraries' resources to generate R sources and target/app.ap_. main sets the static
 * fields base, target and extraPackages before aapt reads them. Both stages keep a stamp file and
 * skip their work when what they compare is unchanged.
 */
import java.io.*;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin) before compiling: Maven puts no AAR on a class path,
 * so this unzips each AAR (and apklib) the build resolved, puts its classes on the class path and
 * hands its res/ to Debian's aapt, which makes R.java for the app and every library package, and
 * the resource package Robolectric reads.
 *
 * Usage: java AndroidBuild.java BASEDIR AARLIST TESTAARLIST APKLIBLIST [EXTRA_R_PACKAGES]
 * (EXTRA_R_PACKAGES: colon-separated packages of the app's own code that read R under their name)
 */
public class AndroidBuild {
    /**
     * The absolute project root and its target directory; every output path is resolved from these
     * two.
     */
    static Path base, target;
    static String extraPackages;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        List<Path> aars = readList(Paths.get(args[1]));
        List<Path> testAars = readList(Paths.get(args[2]));
        // Only the apklib list and the extra packages are optional; the first three arguments must
        // be present or indexing throws.
        List<Path> apklibs = args.length > 3 ? readList(Paths.get(args[3])) : new ArrayList<Path>();
        extraPackages = args.length > 4 ? args[4] : "";

        List<Path> dirs = unpackAll(aars, target.resolve("aars"), target.resolve("classes"), "aars.txt");
        // The returned test AAR directories are dropped, so their res/ never reaches aapt; only
        // their jars are used.
        unpackAll(testAars, target.resolve("test-aars"), target.resolve("test-aar-classes"), "test-aars.txt");
        // A null classes directory makes unpackAll skip jar extraction for apklibs, and their
        // directories are appended after the AARs, which fixes their place in the -S order.
        List<Path> apkDirs = unpackAll(apklibs, target.resolve("apklibs"), null, "apklibs.txt");
        dirs.addAll(apkDirs);
        aapt(dirs);
    }

    static List<Path> readList(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        // A missing or blank list file yields an empty list, so a dependency kind with no archives
        // is not an error.
        if (!Files.exists(file)) return out;
        String text = new String(Files.readAllBytes(file)).trim();
        if (text.isEmpty()) return out;
        // Entries are split on the platform path separator (':' on Unix, ';' on Windows), and
        // blank entries are dropped.
        for (String p : text.split(File.pathSeparator)) {
            if (!p.trim().isEmpty()) out.add(Paths.get(p.trim()));
        }
        return out;
    }

    /** Unzips each archive into its own NN-name directory (once; a stamp lists what was unpacked). */
    static List<Path> unpackAll(List<Path> archives, Path into, Path classesDir, String stampName) throws IOException {
        List<Path> dirs = new ArrayList<>();
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < archives.size(); i++) {
            Path a = archives.get(i);
            // The index prefix keeps directories distinct and in list order even when two archives
            // share a file name: archive 3 named foo-1.2.aar goes to 03-foo-1.2.
            dirs.add(into.resolve(String.format("%02d-%s", i, a.getFileName().toString().replaceAll("\\.(aar|apklib)$", ""))));
            list.append(a).append('\n');
        }
        Path stamp = into.resolve(stampName);
        // The stamp holds the newline-joined archive paths; an identical list skips all unpacking,
        // so new contents behind an unchanged path are not unpacked again.
        if (Files.exists(stamp) && new String(Files.readAllBytes(stamp)).equals(list.toString())) return dirs;
        for (int i = 0; i < archives.size(); i++) {
            Path dir = dirs.get(i);
            unzip(archives.get(i), dir);
            if (classesDir != null) {
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                        for (Path j : ds) jars.add(j);
                    }
                }
                // All jars merge into one classes directory; an entry present in several jars
                // keeps the copy from the last jar unzipped.
                for (Path j : jars) unzip(j, classesDir);
            }
        }
        // This is needed when the list is empty and nothing created the directory; the stamp is
        // written only after every archive was unpacked, so a throw leaves the old stamp and the
        // next run repeats.
        Files.createDirectories(into);
        Files.write(stamp, list.toString().getBytes());
        return dirs;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside dir, such as names containing '..',
                // are skipped.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                    continue;
                }
                // Path.endsWith compares whole name elements, so META-INF is dropped only when the
                // last element is exactly classes: target/classes matches, target/test-aar-classes
                // does not.
                if (e.getName().startsWith("META-INF/") && dir.endsWith("classes")) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                // getTime is -1 for an entry without a time, and the file then keeps the time of
                // the copy.
                if (e.getTime() > 0) Files.setLastModifiedTime(out, FileTime.fromMillis(e.getTime()));
            }
        }
    }

    /** Runs aapt when the manifest, res/, assets/ or the library list changed since the last run. */
    static void aapt(List<Path> libDirs) throws Exception {
        Path gen = target.resolve("generated-sources/r");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path res = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        // -m creates package directories under the -J output; -I names the framework resources the
        // app compiles against.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", target.resolve("app.ap_").toString()));
        if (Files.isDirectory(res)) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        Set<String> packages = new LinkedHashSet<>();
        // The set drops duplicates and keeps first insertion order, so a package given both here
        // and by a library manifest appears once.
        for (String p : extraPackages.split(":")) {
            if (!p.isEmpty()) packages.add(p);
        }
        for (Path dir : libDirs) {
            if (Files.isDirectory(dir.resolve("res"))) {
                cmd.add("-S");
                cmd.add(dir.resolve("res").toString());
            }
            Path rtxt = dir.resolve("R.txt");
            // A library has resources when its R.txt is non-empty, or when it has no R.txt but has
            // res/; an AAR with an empty R.txt stays out of --extra-packages even with res/.
            boolean hasRes = (Files.exists(rtxt) && Files.size(rtxt) > 0)
                    || (!Files.exists(rtxt) && Files.isDirectory(dir.resolve("res")));
            if (hasRes && Files.exists(dir.resolve("AndroidManifest.xml"))) {
                String m = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")));
                // Only the first package attribute found in the raw manifest text is used.
                java.util.regex.Matcher pm = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                if (pm.find()) packages.add(pm.group(1));
            }
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        Path stamp = gen.resolve("aapt.stamp");
        // Only app inputs are timed; a library change shows up through the command line, which
        // names each library directory.
        long newest = newest(manifest);
        newest = Math.max(newest, newest(res));
        newest = Math.max(newest, newest(assets));
        String line = String.join(" ", cmd);
        if (Files.exists(stamp) && new String(Files.readAllBytes(stamp)).equals(line)
                && Files.getLastModifiedTime(stamp).toMillis() >= newest) return;
        Files.createDirectories(gen);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + line);
        // This is written only after a zero exit, so a failed run is retried next time.
        Files.write(stamp, line.getBytes());
    }

    static long newest(Path p) throws IOException {
        // A missing path gives 0, which never raises the maximum; Files.walk includes p itself,
        // and an I/O error is rethrown unchecked out of forEach.
        if (!Files.exists(p)) return 0;
        final long[] max = {0};
        Files.walk(p).forEach(f -> {
            try {
                max[0] = Math.max(max[0], Files.getLastModifiedTime(f).toMillis());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return max[0];
    }
}
