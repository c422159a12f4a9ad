/*
 * Build step (run by exec-maven-plugin in generate-sources): Maven cannot use Android AARs directly,
 * so this unpacks each AAR listed in target/aars.txt (classes.jar and libs/*.jar into target/classes,
 * test-scope ones into target/test-classes), copies its res/ beside the app's with the rewrites that
 * Debian's aapt v1 needs, runs aapt against the framework, writes an R class for every library package
 * from the merged symbols, and writes Robolectric's test_config.properties.
 * It does nothing when its inputs are unchanged.  Usage: java build-tools/AarPrepare.java <basedir>
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Rebuilds the Android build inputs only when needed: main hashes the AAR list, app resources,
 * manifest and this script, and skips the work if the hash matches the stored stamp and both
 * output trees exist. Otherwise it unpacks every AAR in one zip pass, then rewrites library
 * resources, runs aapt, generates library R classes from aapt's merged symbols, and writes the
 * Robolectric config. Macros are collected from all libraries before any file is rewritten,
 * because one library can reference another's macro. aapt must run before writeLibraryR, which
 * reads its R.txt. The stamp is written last, so a failed run is redone next time.
 */
public class AarPrepare {
    /**
     * Android framework resources passed to aapt with -I.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Set at the start of main; every helper resolves its paths against these, so they must be set
     * before any helper runs.
     */
    static Path base, target, android;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        target = base.resolve("target");
        android = target.resolve("android");
        List<String[]> aars = readAarList(target.resolve("aars.txt"));
        Path appRes = base.resolve("src/main/res");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // The script itself is an input, so editing it forces a rebuild.
        String stamp = digest(aars, appRes, manifest, base.resolve("build-tools/AarPrepare.java"));
        Path stampFile = android.resolve("stamp");
        // A matching stamp is not enough: if classes/androidx or the generated R sources were
        // cleaned away, the rebuild still runs.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(target.resolve("classes/androidx")) && Files.exists(target.resolve("generated-sources/r"))) {
            System.out.println("[aar] inputs unchanged, skipped");
            return;
        }
        // Wiping first keeps resources and symbols of an AAR that left the list from reaching
        // aapt.
        deleteTree(android);
        deleteTree(target.resolve("generated-sources/r"));
        Files.createDirectories(android);
        Map<String, String> macros = new HashMap<>();
        List<Path> libRes = new ArrayList<>();
        Map<String, Path> libSymbols = new LinkedHashMap<>();
        for (String[] aar : aars) {
            // Test-scope AARs contribute classes to test-classes only; their res and R.txt are
            // skipped.
            boolean test = aar[1].equals("test");
            Path out = target.resolve(test ? "test-classes" : "classes");
            // For example ".../core-1.9.0.aar" gives "core-1.9.0", the per-library folder name
            // under android/res and android/symbols.
            String name = Paths.get(aar[0]).getFileName().toString().replace(".aar", "");
            try (ZipFile zip = new ZipFile(aar[0])) {
                String pkg = null;
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), out);
                    } else if (n.startsWith("res/") && !e.isDirectory() && !test && keepFolder(n)) {
                        // The entry name still begins with "res/", so files land in
                        // android/res/<name>/res/..., the directory checked below.
                        Path dest = android.resolve("res").resolve(name).resolve(n);
                        Files.createDirectories(dest.getParent());
                        Files.copy(zip.getInputStream(e), dest, StandardCopyOption.REPLACE_EXISTING);
                    } else if (n.equals("AndroidManifest.xml")) {
                        // Takes the first package="..." attribute in the manifest text; without
                        // one pkg stays null and the AAR gets no R class.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) pkg = m.group(1);
                    } else if (n.equals("R.txt") && !test) {
                        Path dest = android.resolve("symbols").resolve(name + ".txt");
                        Files.createDirectories(dest.getParent());
                        Files.copy(zip.getInputStream(e), dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                Path res = android.resolve("res").resolve(name).resolve("res");
                if (Files.isDirectory(res)) {
                    libRes.add(res);
                    collectMacros(res, macros);
                }
                Path sym = android.resolve("symbols").resolve(name + ".txt");
                // When two AARs declare the same package, the first one wins, and the sorted list
                // keeps that choice stable. The app's own package is left out because aapt
                // generates its R directly.
                if (pkg != null && Files.exists(sym) && !pkg.equals("com.example.chitraiptv")) libSymbols.merge(pkg, sym, (a, b) -> a);
            }
        }
        // Runs only after all macros are collected.
        for (Path res : libRes) rewrite(res, macros);
        aapt(appRes, libRes, manifest);
        writeLibraryR(libSymbols);
        writeTestConfig(manifest);
        Files.writeString(stampFile, stamp);
        System.out.println("[aar] " + aars.size() + " AARs unpacked, resources compiled, " + libSymbols.size() + " library R classes");
    }

    /** Lines of `mvn dependency:list` with outputScope and absolute file names: returns {file, scope}. */
    static List<String[]> readAarList(Path list) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(list)) {
            line = line.trim();
            int slash = line.indexOf(":/");
            if (slash < 0 || !line.endsWith(".aar")) continue;
            // For example "androidx.core:core:aar:1.9.0:compile:/m2/core-1.9.0.aar" gives the file
            // "/m2/core-1.9.0.aar", and the last colon field before it, "compile", becomes the
            // scope.
            String file = line.substring(slash + 1).replaceAll(" -- .*$", "");
            String[] parts = line.substring(0, slash).split(":");
            out.add(new String[] {file, parts[parts.length - 1]});
        }
        // Sorting by path makes the stamp and the first-wins package choice independent of the
        // listing order.
        out.sort(Comparator.comparing(a -> a[0]));
        return out;
    }

    static boolean keepFolder(String entry) {
        String[] parts = entry.split("/");
        if (parts.length < 3) return false;
        Matcher m = Pattern.compile("-v(\\d+)").matcher(parts[1]);
        return !(m.find() && Integer.parseInt(m.group(1)) >= 30);
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // && binds tighter than ||, so this skips directories plus META-INF entries, except
            // .kotlin_module files and anything under META-INF/services/.
            if (e.isDirectory() || e.getName().startsWith("META-INF/") && !e.getName().endsWith(".kotlin_module")
                    && !e.getName().startsWith("META-INF/services/")) continue;
            Path dest = out.resolve(e.getName()).normalize();
            // Entries whose normalized path falls outside the output directory are skipped.
            if (!dest.startsWith(out)) continue;
            Files.createDirectories(dest.getParent());
            // Copying from the ZipInputStream reads only the current entry's bytes.
            Files.copy(jar, dest, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Matches only macros whose body is plain text with no nested tags.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        for (Path f : xmlFiles(res)) {
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    /** The rewrites aapt v1 with Android 10's framework needs, each found from a real aapt error. */
    static void rewrite(Path res, Map<String, String> macros) throws IOException {
        for (Path f : xmlFiles(res)) {
            String s = Files.readString(f), t = s;
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            // Macro definitions are removed, then each @macro/name reference is replaced by its
            // collected value. Unknown names stay as they are, and quoteReplacement keeps $ or \
            // in a value literal.
            t = MACRO.matcher(t).replaceAll("");
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(sb);
            t = sb.toString();
            // Any folder whose name starts with "values" counts, including qualified ones such as
            // values-night.
            if (values) {
                // Turns <id name="x"> into <item type="id" name="x">.
                t = t.replaceAll("<id\\s+name=", "<item type=\"id\" name=").replace("</id>", "</item>");
                // Removes format from redeclared android: attributes, whether format comes after
                // the name (this line) or before it (next line).
                t = t.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                t = t.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
                // A bare android:lStar declaration becomes a local float attribute named
                // android_lStar.
                t = t.replaceAll("<attr\\s+name=\"android:lStar\"\\s*/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                // A dimen whose value ends in % is rewritten as a generic dimen item.
                t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
            } else {
                // Outside values folders, every @id reference becomes @+id, so the id is declared
                // where it is used.
                t = t.replace("\"@id/", "\"@+id/");
            }
            // Writes the file only when a rewrite changed it.
            if (!t.equals(s)) Files.writeString(f, t);
        }
    }

    static List<Path> xmlFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    static void aapt(Path appRes, List<Path> libRes, Path manifest) throws Exception {
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // The app's -S comes before the library folders, so aapt gives the app's resources
        // priority over theirs. --auto-add-overlay lets the later folders add resources the app
        // lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-S", appRes.toString()));
        for (Path r : libRes) cmd.addAll(List.of("-S", r.toString()));
        cmd.addAll(List.of("-J", gen.toString(), "-F", android.resolve("resources.ap_").toString(),
                "--output-text-symbols", android.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A failed aapt run throws before the stamp is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /** Each library package gets an R class with the merged values of the symbols in its own R.txt. */
    static void writeLibraryR(Map<String, Path> libSymbols) throws IOException {
        // R.txt lines look like "int id foo 0x7f0a0001" or "int[] styleable Bar { 0x1, 0x2 }".
        // Splitting with a limit of 4 keeps an array value whole, and lines are keyed by type and
        // name.
        Map<String, String> merged = new HashMap<>();
        for (String line : Files.readAllLines(android.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) merged.put(p[1] + " " + p[2], line);
        }
        for (Map.Entry<String, Path> lib : libSymbols.entrySet()) {
            // TreeMap orders the nested classes by resource type name.
            Map<String, List<String>> byType = new TreeMap<>();
            // Only symbols listed in the library's own R.txt enter its class, and each takes its
            // id from the merged file; a symbol missing there is dropped.
            for (String line : Files.readAllLines(lib.getValue())) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                String m = merged.get(p[1] + " " + p[2]);
                if (m == null) continue;
                String[] q = m.split(" ", 4);
                // Array values get their braces stripped and re-added, so "{ 0x1, 0x2 }" is
                // written back as "{ 0x1, 0x2 }".
                String value = q[0].equals("int[]") ? "{ " + q[3].replaceAll("[{}]", "").trim() + " }" : q[3];
                byType.computeIfAbsent(q[1], k -> new ArrayList<>()).add("    public static " + q[0] + " " + q[2] + " = " + value + ";");
            }
            StringBuilder sb = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, List<String>> t : byType.entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String l : t.getValue()) sb.append(l).append('\n');
                sb.append("  }\n");
            }
            // For example the package androidx.core is written to
            // generated-sources/r/androidx/core/R.java.
            Path out = target.resolve("generated-sources/r").resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n").toString());
        }
    }

    static void writeTestConfig(Path manifest) throws IOException {
        // Robolectric looks up this file on the test classpath at com/android/tools/.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Points Robolectric at the source manifest and the resources.ap_ that aapt produced.
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + android.resolve("resources.ap_")
                + "\nandroid_custom_package=com.example.chitraiptv\n");
    }

    static String digest(List<String[]> aars, Path... inputs) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // Each AAR contributes its path followed directly by its scope.
        for (String[] a : aars) md.update((a[0] + a[1]).getBytes(StandardCharsets.UTF_8));
        for (Path in : inputs) {
            // A missing input adds nothing to the hash.
            if (!Files.exists(in)) continue;
            try (Stream<Path> s = Files.walk(in)) {
                // Sorting makes the hash independent of walk order, and hashing paths as well as
                // contents means a rename also changes the stamp.
                for (Path p : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    md.update(p.toString().getBytes(StandardCharsets.UTF_8));
                    md.update(Files.readAllBytes(p));
                }
            }
        }
        return HexFormat.of().formatHex(md.digest());
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order visits children before their parent directory, so each directory is
            // already empty when it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
