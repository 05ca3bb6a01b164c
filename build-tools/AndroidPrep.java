// Build step run by Maven (exec-maven-plugin, generate-sources) as a JDK 11+ single-file program:
//   java build-tools/AndroidPrep.java <key=value>...
// 1. unpacks every AAR that maven-dependency-plugin copied (main: target/aar/main, test: target/aar/test)
//    into target/aar/unpacked/<name>/ and extracts classes.jar + libs/*.jar into target/classes
//    (test AARs: target/test-classes), because Maven puts no AAR on a class path;
// 2. runs Debian's aapt once: R.java for the manifest package, the app's extra packages and the
//    package of every AAR with a non-empty R.txt, plus target/resources.ap_ (resources.arsc, res/, assets/);
// 3. writes com/android/tools/test_config.properties for Robolectric (binary resources).
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs in a fixed order: unpacking fills resDirs and packages, which the aapt command is built
 * from, and the config file is written only after aapt exits with 0.
 */
public class AndroidPrep {
    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        // Splits each argument at its first '=', so a value may itself contain '=' ("x=a=b" gives
        // key x, value a=b); every argument needs an '=', and a repeated key keeps its last value.
        for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
        // These keys are required: a missing one reaches Paths.get as null and stops the run.
        Path mainAars = Paths.get(a.get("mainAars")), testAars = Paths.get(a.get("testAars"));
        Path unpacked = Paths.get(a.get("unpacked"));
        Path classes = Paths.get(a.get("classes")), testClasses = Paths.get(a.get("testClasses"));

        List<Path> resDirs = new ArrayList<>();
        // Insertion-ordered set: a package named twice, by extraPackages and by an AAR, goes to
        // aapt once, in first-seen order. "a.b: :c.d" gives a.b and c.d, since blank pieces are
        // skipped.
        Set<String> packages = new LinkedHashSet<>();
        for (String p : a.getOrDefault("extraPackages", "").split(":")) if (!p.isBlank()) packages.add(p.trim());

        Path gen = Paths.get(a.get("gen"));
        // list sorts by file name, so -S directories and extra packages come out in the same order
        // on every build.
        for (Path aar : list(mainAars)) {
            Path dir = unpack(aar, unpacked, classes);
            if (aar.toString().endsWith(".apklib") && Files.isDirectory(dir.resolve("src"))) {
                // apklib = Android library project as source: compile its src/ with the app
                try (Stream<Path> w = Files.walk(dir.resolve("src"))) {
                    for (Path f : (Iterable<Path>) w.filter(f -> f.toString().endsWith(".java"))::iterator) {
                        Path out = gen.resolve(dir.resolve("src").relativize(f).toString());
                        Files.createDirectories(out.getParent());
                        Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            Path res = dir.resolve("res");
            // An empty res/ counts as none: it is neither passed to aapt nor a reason to give the
            // library an R class.
            boolean hasRes = Files.isDirectory(res) && !list(res).isEmpty();
            if (hasRes) resDirs.add(res);
            // library classes reference <its package>.R: give every AAR with a non-empty R.txt
            // (an apklib has none: any with res/) an R class with the app's ids
            Path rtxt = dir.resolve("R.txt");
            // An R.txt that exists but is empty gives no R class, even when res/ has files; only a
            // missing R.txt falls back to hasRes.
            if ((Files.isRegularFile(rtxt) && Files.size(rtxt) > 0) || (!Files.exists(rtxt) && hasRes))
                packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
        }
        // Test AARs only add classes: their resources and packages never reach aapt.
        for (Path aar : list(testAars)) unpack(aar, unpacked, testClasses);

        Path apk = Paths.get(a.get("apk"));
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        List<String> cmd = new ArrayList<>(List.of(a.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "-M", a.get("manifest"), "-I", a.get("androidJar"),
                "-J", gen.toString(), "-F", apk.toString()));
        // The app's res directories come first, then the libraries'; aapt takes the first match
        // from left to right, so an app resource wins over a library one of the same name. Paths
        // that are not directories are skipped.
        for (String r : a.get("res").split(File.pathSeparator)) if (Files.isDirectory(Paths.get(r))) { cmd.add("-S"); cmd.add(r); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        String assets = a.get("assets");
        if (assets != null && Files.isDirectory(Paths.get(assets))) { cmd.add("-A"); cmd.add(assets); }
        // aapt already writes R for the -M package, so that package is dropped here, along with
        // any AAR package equal to it.
        packages.remove(manifestPackage(Paths.get(a.get("manifest"))));
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        if (a.containsKey("aaptExtra")) for (String x : a.get("aaptExtra").trim().split("\\s+")) if (!x.isEmpty()) cmd.add(x);
        if (Boolean.parseBoolean(a.getOrDefault("verbose", "false"))) System.out.println("[android-prep] " + String.join(" ", cmd));
        if (!Files.isRegularFile(Paths.get(a.get("androidJar")))) {
            System.err.println("[android-prep] missing " + a.get("androidJar") + ": apt-get install aapt android-framework-res");
            System.exit(2);
        }
        Process pr;
        try {
            // inheritIO sends aapt's output to the build log; a start failure, such as a missing
            // binary, is rethrown after the hint.
            pr = new ProcessBuilder(cmd).inheritIO().start();
        } catch (IOException e) {
            System.err.println("[android-prep] cannot run " + cmd.get(0) + ": apt-get install aapt android-framework-res");
            throw e;
        }
        int rc = pr.waitFor();
        // Exiting with aapt's own code ends the run before the config file, so no config is
        // written for a failed run.
        if (rc != 0) { System.err.println("[android-prep] aapt failed with exit code " + rc); System.exit(rc); }

        // Placed under testClasses so tests load it from the class path; the paths are made
        // absolute so they resolve from any working directory.
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.write(cfg, List.of(
                "android_merged_manifest=" + Paths.get(a.get("manifest")).toAbsolutePath(),
                "android_resource_apk=" + apk.toAbsolutePath(),
                "android_custom_package=" + manifestPackage(Paths.get(a.get("manifest")))));
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    /** Unzips the AAR (once, keyed on its timestamp) and copies its jars' classes into classesDir. */
    static Path unpack(Path aar, Path unpacked, Path classesDir) throws IOException {
        // Only a trailing .aar or .apklib is removed: lib-1.0.aar becomes lib-1.0, and any other
        // name is kept whole.
        String name = aar.getFileName().toString().replaceFirst("\\.(aar|apklib)$", "");
        Path dir = unpacked.resolve(name);
        Path stamp = dir.resolve(".stamp");
        // Mark example: "1234|5120|/p/target/classes". A changed time or size, or a different
        // classes directory, makes the marks differ and the AAR is unpacked again; a deleted
        // classes directory forces it too.
        String mark = Files.getLastModifiedTime(aar).toMillis() + "|" + Files.size(aar) + "|" + classesDir.toAbsolutePath();
        if (Files.exists(stamp) && Files.readString(stamp).equals(mark) && Files.isDirectory(classesDir)) return dir;
        extract(aar, dir, e -> !e.startsWith("META-INF/"));
        Files.createDirectories(classesDir);
        List<Path> jars = new ArrayList<>();
        if (Files.isRegularFile(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        jars.addAll(list(dir.resolve("libs")).stream().filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList()));
        for (Path jar : jars) extract(jar, classesDir, e -> !e.startsWith("META-INF/"));
        // Written last, so an unpack that fails midway leaves the old mark or none and runs again
        // next time.
        Files.writeString(stamp, mark);
        return dir;
    }

    static void extract(Path zip, Path dest, java.util.function.Predicate<String> keep) throws IOException {
        // Entries resolve against this normalized absolute root; a name such as ../x that
        // normalizes outside it raises IOException instead of being written.
        Path root = dest.toAbsolutePath().normalize();
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!keep.test(e.getName())) continue;
                Path out = root.resolve(e.getName()).normalize();
                if (!out.startsWith(root)) throw new IOException("bad entry " + e.getName() + " in " + zip);
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // Parents are made for every file, since an archive need not list its directories
                // as entries.
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the package attribute of the first <manifest tag; it must be double-quoted and
        // follow whitespace, so package="com.x" gives com.x, while a single-quoted value is not
        // found and throws.
        Matcher m = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL).matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }
}
