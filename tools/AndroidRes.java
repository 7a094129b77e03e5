import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Resource step of the Maven build (run by maven-antrun-plugin with java sourcefile=..., JDK 11+).
 *  1. copies each unpacked AAR's res/ into OUT/aar-res/NAME and rewrites what Debian's aapt (v1) rejects:
 *     values: &lt;id name="x"/&gt; -> &lt;item type="id" name="x"/&gt;, format="..." on android:* attrs removed;
 *     layout/menu: "@id/x" -> "@+id/x" (aapt v1 wants a forward reference to create the id)
 *  2. runs aapt package: app res first (wins), then the AAR res as overlays; writes OUT/resources.ap_,
 *     GEN/&lt;app package&gt;/R.java and OUT/R.txt
 *  3. writes GEN/&lt;lib package&gt;/R.java for each AAR that has an R.txt: only the AAR's own symbols,
 *     with the app's ids (library classes.jar read their R fields with getstatic)
 *  4. writes the Robolectric test_config.properties (binary resources mode).
 *
 *  5. pins every id to the value a Java file of int constants gives (--ids: values/public.xml + ids.xml are
 *     written into a copy of the app res), writes BuildConfig classes (--build-config PKG:FLAVOR:BUILD_TYPE)
 *     and the compilers' argument files (--sources ROOT ..., first root filtered by --source-list globs).
 *
 * Options: --manifest F --res DIR (repeatable) --assets DIR --aar-dir DIR --framework APK --out DIR --gen DIR
 *          --test-config FILE [--aapt PATH] [--extra-r PKG (repeatable): more full copies of the app R]
 *          [--ids JAVA] [--build-config PKG:FLAVOR:BUILD_TYPE (repeatable)]
 *          [--sources DIR (repeatable) --source-list FILE --argfile FILE (java-sources.txt beside it)]
 */
public class AndroidRes {
    public static void main(String[] a) throws Exception {
        Map<String, List<String>> o = new HashMap<>();
        for (int i = 0; i + 1 < a.length; i += 2) o.computeIfAbsent(a[i], k -> new ArrayList<>()).add(a[i + 1]);
        Path manifest = Paths.get(one(o, "--manifest"));
        Path aarDir = Paths.get(one(o, "--aar-dir"));
        Path out = Paths.get(one(o, "--out"));
        Path gen = Paths.get(one(o, "--gen"));
        String aapt = o.containsKey("--aapt") ? one(o, "--aapt") : "aapt";
        deleteTree(out.resolve("aar-res"));
        deleteTree(gen);
        Files.createDirectories(out);
        Files.createDirectories(gen);

        // 1. copy + fix AAR resources
        List<Path> libRes = new ArrayList<>();
        Map<String, Path> libRtxt = new TreeMap<>(); // package -> R.txt
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) { aars = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
        for (Path aar : aars) {
            String pkg = manifestPackage(aar.resolve("AndroidManifest.xml"));
            Path rtxt = aar.resolve("R.txt");
            if (pkg != null && Files.exists(rtxt) && Files.size(rtxt) > 0) libRtxt.merge(pkg, rtxt, (x, y) -> x);
            Path res = aar.resolve("res");
            if (!Files.isDirectory(res) || !hasFiles(res)) continue;
            Path dst = out.resolve("aar-res").resolve(aar.getFileName());
            copyFixed(res, dst);
            libRes.add(dst);
        }

        // 2. aapt
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", one(o, "--framework")));
        List<String> appRes = new ArrayList<>(o.getOrDefault("--res", List.of()));
        if (o.containsKey("--ids")) appRes.set(0, pinIds(Paths.get(appRes.get(0)), Paths.get(one(o, "--ids")), out).toString());
        for (String r : appRes) if (Files.isDirectory(Paths.get(r))) { cmd.add("-S"); cmd.add(r); }
        for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
        Path assets = o.containsKey("--assets") ? Paths.get(one(o, "--assets")) : null;
        if (assets != null && Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.addAll(List.of("-J", gen.toString(), "-F", out.resolve("resources.ap_").toString(),
                "--output-text-symbols", out.toString()));
        long t0 = System.currentTimeMillis();
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new RuntimeException("aapt failed (" + rc + "): " + String.join(" ", cmd));
        System.out.println("[AndroidRes] aapt ok in " + (System.currentTimeMillis() - t0) + " ms, " + libRes.size() + " AAR res folders");
        Files.write(out.resolve("aapt-command.txt"), String.join(" ", cmd).getBytes(StandardCharsets.UTF_8));

        // 3. library R classes
        String appPkg = manifestPackage(manifest);
        Map<String, String> appSyms = readSymbols(out.resolve("R.txt")); // "type name" -> "javaType value"
        int nLib = 0;
        for (Map.Entry<String, Path> e : libRtxt.entrySet()) {
            if (e.getKey().equals(appPkg)) continue;
            writeR(gen, e.getKey(), readSymbols(e.getValue()).keySet(), appSyms);
            nLib++;
        }
        for (String extra : o.getOrDefault("--extra-r", List.of())) writeR(gen, extra, appSyms.keySet(), appSyms);
        System.out.println("[AndroidRes] R for " + appPkg + " + " + nLib + " library packages");

        for (String bc : o.getOrDefault("--build-config", List.of())) {
            String[] b = bc.split(":");
            Path f = gen.resolve(b[0].replace('.', '/')).resolve("BuildConfig.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, "/* generated by tools/AndroidRes.java */\npackage " + b[0] + ";\n\npublic final class BuildConfig {\n"
                    + "    public static final boolean DEBUG = " + b[2].equals("debug") + ";\n"
                    + "    public static final String APPLICATION_ID = \"" + appPkg + "\";\n"
                    + "    public static final String FLAVOR = \"" + b[1] + "\";\n"
                    + "    public static final String BUILD_TYPE = \"" + b[2] + "\";\n"
                    + "    public static final int VERSION_CODE = 1;\n    public static final String VERSION_NAME = \"1.7\";\n}\n");
        }
        if (o.containsKey("--argfile")) writeArgfile(o, gen);

        // 4. Robolectric config
        if (o.containsKey("--test-config")) {
            Path tc = Paths.get(one(o, "--test-config"));
            Files.createDirectories(tc.getParent());
            Properties pr = new Properties();
            pr.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
            pr.setProperty("android_resource_apk", out.resolve("resources.ap_").toAbsolutePath().toString());
            if (assets != null) pr.setProperty("android_merged_assets", assets.toAbsolutePath().toString());
            pr.setProperty("android_custom_package", appPkg);
            try (Writer w = Files.newBufferedWriter(tc)) { pr.store(w, "written by tools/AndroidRes.java"); }
        }
    }

    static final Pattern ID_CONST = Pattern.compile("public static final int (\\w+) = (\\d+);");
    /** Copies the app res to OUT/app-res and adds values/public.xml + values/ids.xml pinning each id of the Java file. */
    static Path pinIds(Path res, Path ids, Path out) throws IOException {
        Path dst = out.resolve("app-res");
        deleteTree(dst);
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.collect(Collectors.toList())) {
                Path t = dst.resolve(res.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(t); else Files.copy(f, t);
            }
        }
        StringBuilder pub = new StringBuilder("<resources>\n"), decl = new StringBuilder("<resources>\n");
        Matcher m = ID_CONST.matcher(Files.readString(ids));
        while (m.find()) {
            pub.append("  <public type=\"id\" name=\"").append(m.group(1)).append("\" id=\"0x")
               .append(Integer.toHexString(Integer.parseInt(m.group(2)))).append("\"/>\n");
            decl.append("  <item type=\"id\" name=\"").append(m.group(1)).append("\"/>\n");
        }
        Files.createDirectories(dst.resolve("values"));
        Files.writeString(dst.resolve("values/public.xml"), pub.append("</resources>\n"));
        Files.writeString(dst.resolve("values/ids.xml"), decl.append("</resources>\n"));
        return dst;
    }

    /**
     * Writes the kotlinc argument file (every .kt/.java) and the javac one (the .java files): all files under the
     * source roots and GEN, except that files of the first root are taken only if a glob line of the list matches
     * them and no "!glob" line does.
     */
    static void writeArgfile(Map<String, List<String>> o, Path gen) throws IOException {
        List<PathMatcher> in = new ArrayList<>(), ex = new ArrayList<>();
        for (String l : Files.readAllLines(Paths.get(one(o, "--source-list")))) {
            l = l.trim();
            if (l.isEmpty() || l.startsWith("#")) continue;
            if (l.startsWith("!")) ex.add(FileSystems.getDefault().getPathMatcher("glob:" + l.substring(1)));
            else in.add(FileSystems.getDefault().getPathMatcher("glob:" + l));
        }
        List<String> kt = new ArrayList<>(), java = new ArrayList<>();
        List<String> roots = new ArrayList<>(o.getOrDefault("--sources", List.of()));
        roots.add(gen.toString());
        for (int i = 0; i < roots.size(); i++) {
            Path root = Paths.get(roots.get(i));
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> s = Files.walk(root)) {
                for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    String n = f.toString();
                    Path rel = root.relativize(f);
                    if (!n.endsWith(".kt") && !n.endsWith(".java")) continue;
                    if (i == 0 && (in.stream().noneMatch(x -> x.matches(rel)) || ex.stream().anyMatch(x -> x.matches(rel)))) continue;
                    String q = "\"" + f.toAbsolutePath() + "\"";
                    kt.add(q);
                    if (n.endsWith(".java")) java.add(q);
                }
            }
        }
        Path arg = Paths.get(one(o, "--argfile"));
        Files.writeString(arg, String.join("\n", kt) + "\n");
        Files.writeString(arg.resolveSibling("java-sources.txt"), String.join("\n", java) + "\n");
        System.out.println("[AndroidRes] " + kt.size() + " source files (" + java.size() + " Java) in " + arg);
    }

    static String one(Map<String, List<String>> o, String k) {
        List<String> v = o.get(k);
        if (v == null) throw new IllegalArgumentException("missing " + k);
        return v.get(0);
    }

    static final Pattern PKG = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");
    static String manifestPackage(Path m) throws IOException {
        if (!Files.exists(m)) return null;
        Matcher x = PKG.matcher(Files.readString(m));
        return x.find() ? x.group(1) : null;
    }

    static boolean hasFiles(Path d) throws IOException {
        try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (Stream<Path> s = Files.walk(d)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }

    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    static final Pattern ANDROID_ATTR_FMT1 = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"");
    static final Pattern ANDROID_ATTR_FMT2 = Pattern.compile("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"");

    static void copyFixed(Path src, Path dst) throws IOException {
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.collect(Collectors.toList())) {
                Path t = dst.resolve(src.relativize(f).toString());
                if (Files.isDirectory(f)) { Files.createDirectories(t); continue; }
                String dir = f.getParent().getFileName().toString();
                if (!f.toString().endsWith(".xml")) { Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); continue; }
                String x = Files.readString(f, StandardCharsets.UTF_8);
                if (dir.startsWith("values")) {
                    x = ID_TAG.matcher(x).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    x = ANDROID_ATTR_FMT1.matcher(x).replaceAll("<attr name=\"$1\"");
                    x = ANDROID_ATTR_FMT2.matcher(x).replaceAll("<attr name=\"$1\"");
                } else if (dir.startsWith("layout") || dir.startsWith("menu")) {
                    x = x.replace("\"@id/", "\"@+id/");
                }
                Files.writeString(t, x, StandardCharsets.UTF_8);
            }
        }
    }

    /** R.txt line: "int type name value" or "int[] styleable name { a, b }" -> key "type name", value "javaType value". */
    static Map<String, String> readSymbols(Path rtxt) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] p = line.trim().split(" ", 4);
            if (p.length < 4) continue;
            m.put(p[1] + " " + p[2], p[0] + " " + p[3]);
        }
        return m;
    }

    static void writeR(Path gen, String pkg, Collection<String> keys, Map<String, String> appSyms) throws IOException {
        Map<String, List<String>> byType = new TreeMap<>();
        int missing = 0;
        for (String k : keys) {
            String v = appSyms.get(k);
            if (v == null) { missing++; continue; }
            String[] tk = k.split(" ", 2);
            String[] tv = v.split(" ", 2);
            String value = tv[0].equals("int[]") ? "{ " + tv[1].replaceAll("[{}]", "").trim() + " }" : tv[1];
            byType.computeIfAbsent(tk[0], z -> new ArrayList<>())
                  .add("        public static final " + tv[0] + " " + tk[1] + " = " + value + ";");
        }
        StringBuilder sb = new StringBuilder("/* generated by tools/AndroidRes.java */\npackage " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String>> e : byType.entrySet()) {
            sb.append("    public static final class ").append(e.getKey()).append(" {\n");
            for (String l : e.getValue()) sb.append(l).append('\n');
            sb.append("    }\n");
        }
        sb.append("}\n");
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb.toString());
        if (missing > 0) System.out.println("[AndroidRes] " + pkg + ": " + missing + " symbols of its R.txt not in the app's R.txt");
    }
}
