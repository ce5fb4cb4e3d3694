/*
 * Compiles the app's resources together with those of its AARs using aapt v1, pins every resource
 * id to the value in the hand-written R.java, checks the result, and writes an R class for each
 * library package. main runs the stages in order: cache check, prepareLibs (unpack, then LibFixer
 * rewrites library XML and writes defined.txt, plus-ids.txt, styleable-dropped.txt and
 * dropped.txt), generation of public.xml, placeholders.xml and ids.xml, the aapt run, the type-id
 * swap back in the apk and R.txt, the comparison with R.java, and writeLibraryR. Paths, framework
 * name sets and the namespace-aware parser are static fields set in main. fwPublic and fwAll are
 * filled only when the libraries are re-prepared, and only LibFixer reads them.
 */
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * 构建步骤：用 Debian 的 aapt v1 编译资源，id 钉在手写的 R.java 上。
 * 1. 解开 AAR 的 res/、R.txt、AndroidManifest.xml 到 build/aapt/libs/名字/，改掉 aapt v1（framework API 29）读不了的写法；
 * 2. 按 R.java 写 res-gen/values/public.xml、占位资源、ids.xml；anim 与 attr 的 type id 先对调（aapt v1 要求 attr 是第一个 type），
 *    编译后在 resources.arsc、每个二进制 XML、R.txt 里再换回来；
 * 3. aapt package 生成 build/app.ap_（连同 src/main/assets）；
 * 4. 逐个核对 R.java 的 id，对不上就失败；
 * 5. 为每个带 R.txt 的 AAR 生成它自己包名下的 R.java（值取合并后的 R.txt）。
 * 用法: java tools/AndroidResources.java <工程目录> <build目录>
 */
public class AndroidResources {

    /** 改了本程序的处理方式就改这个版本号，让缓存失效 */
    static final String VERSION = "4";
    /**
     * Framework resource package: passed to aapt with -I, dumped by loadFramework for framework
     * names, and part of both cache keys.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String NS_ANDROID = "http://schemas.android.com/apk/res/android";
    static final String NS_AUTO = "http://schemas.android.com/apk/res-auto";
    /**
     * Prefix of per-package app namespaces; checkFile treats any namespace starting with it like
     * res-auto.
     */
    static final String NS_RES = "http://schemas.android.com/apk/res/";
    /**
     * Namespace of inline <aapt:attr> elements, which extractInline moves into separate files.
     */
    static final String NS_AAPT = "http://schemas.android.com/aapt";
    /**
     * Namespace of xmlns declarations; checkFile skips these attributes and extractInline copies
     * them onto extracted roots.
     */
    static final String NS_XMLNS = "http://www.w3.org/2000/xmlns/";
    /** API 29 之后才有的 framework 属性：编译时去掉，生成库 R 时按 android-all 的 id 放回 styleable 数组 */
    static final Map<String, Integer> NEW_FRAMEWORK_ATTRS = Map.of("lStar", 0x01010647);
    /** 资源引用：@[*][包:]类型/名字、?[*][包:][attr/]名字 */
    static final Pattern REF = Pattern.compile("^([@?])(\\*)?(?:([\\w.]+):)?(?:([\\w-]+)/)?([\\w.]+)$");
    /**
     * Finds every "@+id/name" occurrence inside a string, not only whole values, so names are
     * collected from any attribute or text.
     */
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([\\w.]+)");
    /**
     * Element names under <resources> that define a resource of the same type; defineValues uses
     * it, while <item type=...>, *array tags and declare-styleable are handled separately.
     */
    static final Set<String> VALUE_TYPES = Set.of("string", "color", "dimen", "bool", "integer", "fraction",
            "drawable", "plurals", "style", "attr", "id");

    /**
     * Set once at the start of main; libsDir holds one directory per AAR plus the text files
     * LibFixer writes, resGen the generated values files.
     */
    static Path project, build, aaptDir, libsDir, resGen;
    /**
     * Framework names in "type/name" form; fwAll holds every name, fwPublic only those whose spec
     * flags mark them public.
     */
    static final Set<String> fwPublic = new HashSet<>();
    static final Set<String> fwAll = new HashSet<>();
    /**
     * One namespace-aware parser reused for all XML; the NS_* comparisons depend on namespace
     * awareness.
     */
    static DocumentBuilder db;

    /**
     * Arguments are the project directory and the build directory. An aapt failure or an id
     * mismatch ends the process with exit code 1 before the app stamp is written.
     */
    public static void main(String[] args) throws Exception {
        long t0 = System.nanoTime();
        project = Paths.get(args[0]).toAbsolutePath().normalize();
        build = Paths.get(args[1]).toAbsolutePath().normalize();
        aaptDir = build.resolve("aapt");
        libsDir = aaptDir.resolve("libs");
        resGen = aaptDir.resolve("res-gen");
        Path manifest = project.resolve("src/main/AndroidManifest.xml");
        Path appRes = project.resolve("src/main/res");
        Path appAssets = project.resolve("src/main/assets");
        Path rJava = project.resolve("src/main/java/com/lordero/bus/activity/R.java");
        Path apk = build.resolve("app.ap_");
        Path rTxt = aaptDir.resolve("R.txt");
        // Output root for the library R.java files; its existence is part of the up-to-date check.
        Path genR = build.resolve("generated-sources/r");
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        db = dbf.newDocumentBuilder();
        db.setErrorHandler(null);

        List<Path> aars = new ArrayList<>();
        Path aarDir = build.resolve("aar-files");
        if (Files.isDirectory(aarDir)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir, "*.aar")) {
                ds.forEach(aars::add);
            }
        }
        // Sorting keeps the cache key and the extraction order independent of directory listing
        // order.
        Collections.sort(aars);

        // ---- 缓存：AAR 没变就不再解包修正；什么都没变就整个跳过 ----
        // 本程序自己的源文件、framework 也算输入
        StringBuilder key = new StringBuilder(VERSION).append('\n')
                .append(fileKey(project.resolve("tools/AndroidResources.java"))).append('\n')
                .append(fileKey(Paths.get(FRAMEWORK))).append('\n');
        // Each AAR contributes path, size and modification time, so adding, removing, replacing or
        // touching one changes libKey.
        for (Path a : aars) {
            key.append(fileKey(a)).append('\n');
        }
        String libKey = sha(key.toString());
        Path libStamp = libsDir.resolve(".stamp");
        String libNote = "libs cached";
        // A differing stamp wipes and rebuilds libs/; the stamp is written only after prepareLibs
        // returns, so a run that fails there repeats the work next time.
        if (!libKey.equals(readOr(libStamp, ""))) {
            deleteTree(libsDir);
            libNote = prepareLibs(aars);
            Files.writeString(libStamp, libKey);
        }
        // The app key extends the library key, so any library change also forces a full recompile.
        key.append(fileKey(manifest)).append('\n').append(fileKey(rJava)).append('\n').append(treeKey(appRes)).append('\n').append(treeKey(appAssets));
        String appKey = sha(key.toString());
        Path appStamp = aaptDir.resolve(".stamp");
        // All three outputs must still exist even when the key matches; deleting any of them
        // forces a rebuild.
        if (appKey.equals(readOr(appStamp, "")) && Files.exists(apk) && Files.exists(rTxt) && Files.isDirectory(genR)) {
            System.out.println("AndroidResources: up to date (" + apk + ", " + ms(t0) + ")");
            return;
        }
        // Removing the stamp before working means a run that stops midway, by exception or
        // System.exit, never leaves a stamp that looks current.
        Files.deleteIfExists(appStamp);

        // Reads libs/ back from disk, so this works the same whether the libraries were just
        // prepared or cached.
        List<Lib> libs = loadLibs();

        // ---- R.java ----
        Map<String, Map<String, Integer>> rIds = parseRJava(rJava);
        // The attr type id is the third byte of the first attr id in R.java: 0x7f040012 gives
        // (0x7f040012 >> 16) & 0xff = 4. Without attr entries it stays -1.
        int attrType = -1;
        if (rIds.containsKey("attr") && !rIds.get("attr").isEmpty()) {
            attrType = (rIds.get("attr").values().iterator().next() >> 16) & 0xff;
        }
        // Only a type above 1 needs swapping; when attrType is 1 or less, swapB is -1 and every
        // swap step below is skipped.
        final int swapB = attrType > 1 ? attrType : -1;

        // ---- 已有的资源（库 + 应用），@+id ----
        Map<String, Set<String>> existing = new HashMap<>();
        // Each line of defined.txt is "type/name", split at the first slash into the existing map.
        for (String line : Files.readAllLines(libsDir.resolve("defined.txt"))) {
            int i = line.indexOf('/');
            existing.computeIfAbsent(line.substring(0, i), k -> new HashSet<>()).add(line.substring(i + 1));
        }
        // A TreeSet keeps ids.xml sorted and free of duplicates when the same id comes from
        // libraries, app files and R.java.
        Set<String> ids = new TreeSet<>(Files.readAllLines(libsDir.resolve("plus-ids.txt")));
        if (Files.isDirectory(appRes)) {
            // Adds the app's own resources and @+id names to those of the libraries.
            scanAppRes(appRes, existing, ids);
        }

        // ---- res-gen: public.xml, 占位, ids.xml ----
        deleteTree(resGen);
        // res-gen is deleted and rewritten on every compile, so placeholders for names that have
        // since gained real resources do not linger.
        Files.createDirectories(resGen.resolve("values"));
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- 由 tools/AndroidResources.java 按 R.java 生成 -->\n<resources>\n");
        StringBuilder ph = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- R.java 里有、资源里没有的条目：占住 id -->\n<resources>\n");
        int entries = 0, placeholders = 0;
        // One pass per R.java type: every R field becomes a <public> entry, and a name with no
        // matching resource also gets a placeholder.
        for (Map.Entry<String, Map<String, Integer>> te : rIds.entrySet()) {
            String type = te.getKey();
            Set<String> have = existing.getOrDefault(type, Set.of());
            // R field names use underscores where resource names have dots, so byR maps them back:
            // a style "Theme.Foo" is found for R.style.Theme_Foo. When two resource names map to
            // the same field name, the first one met in HashSet order is kept.
            Map<String, String> byR = new HashMap<>();
            for (String n : have) {
                byR.putIfAbsent(n.replace('.', '_'), n);
            }
            for (Map.Entry<String, Integer> e : te.getValue().entrySet()) {
                String rName = e.getKey();
                int id = e.getValue();
                // An exact name match wins over the dotted form; null means no library or app file
                // defines it.
                String name = have.contains(rName) ? rName : byR.getOrDefault(rName, null);
                // Ids are always declared in ids.xml under the R name, so they never get a
                // placeholder.
                if (type.equals("id")) {
                    ids.add(rName);
                    name = rName;
                } else if (name == null) {
                    name = rName;
                    placeholders++;
                    switch (type) {
                        case "attr":
                            // A placeholder attr accepts every listed format, so any use of it
                            // still compiles.
                            ph.append("    <attr name=\"").append(name).append("\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>\n");
                            break;
                        case "style":
                            ph.append("    <style name=\"").append(name).append("\"/>\n");
                            break;
                        case "string":
                            ph.append("    <string name=\"").append(name).append("\"></string>\n");
                            break;
                        default:
                            // Other types get an <item> whose value is @null.
                            ph.append("    <item type=\"").append(type).append("\" name=\"").append(name).append("\">@null</item>\n");
                    }
                }
                // public.xml sees the swapped ids: with swapB = 4, an R.java attr 0x7f040012 is
                // declared as 0x7f010012 and a type-1 entry 0x7f010003 as 0x7f040003, putting attr
                // first for aapt; the steps after compiling swap them back.
                int aaptId = swapB > 0 ? swapId(id, 1, swapB) : id;
                pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, aaptId));
                entries++;
            }
        }
        Files.writeString(resGen.resolve("values/public.xml"), pub.append("</resources>\n"));
        Files.writeString(resGen.resolve("values/placeholders.xml"), ph.append("</resources>\n"));
        StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- 所有 @+id 与 R.java 的 id：aapt v1 不会为前向引用建 id -->\n<resources>\n");
        for (String n : ids) {
            idx.append("    <item type=\"id\" name=\"").append(n).append("\"/>\n");
        }
        Files.writeString(resGen.resolve("values/ids.xml"), idx.append("</resources>\n"));

        // ---- aapt ----
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-F", apk.toString(),
                "-J", aaptDir.resolve("java-unused").toString(), "--output-text-symbols", aaptDir.toString(),
                "-S", resGen.toString()));
        // res-gen is always the first -S directory, followed by the app res when present and then
        // each library res directory in sorted directory order.
        if (Files.isDirectory(appRes)) {
            cmd.add("-S");
            cmd.add(appRes.toString());
        }
        if (Files.isDirectory(appAssets)) {
            cmd.add("-A");
            cmd.add(appAssets.toString());
        }
        for (Lib l : libs) {
            if (Files.isDirectory(l.res)) {
                cmd.add("-S");
                cmd.add(l.res.toString());
            }
        }
        // aapt is given this directory for its generated Java; it has to exist, and nothing here
        // reads from it.
        Files.createDirectories(aaptDir.resolve("java-unused"));
        // Old outputs are removed first, so the existence check after aapt cannot pass on a stale
        // apk and R.txt is always the new one.
        Files.deleteIfExists(apk);
        Files.deleteIfExists(rTxt);
        // stderr is merged into stdout and the output is read completely before waitFor, so aapt
        // cannot stall on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        // A zero exit without an apk file counts as failure too.
        if (rc != 0 || !Files.exists(apk)) {
            System.err.println(out);
            System.err.println("AndroidResources: aapt failed (exit " + rc + "): " + String.join(" ", cmd));
            System.exit(1);
        }

        // ---- 把 anim/attr 的 type id 换回来 ----
        int xmlFixed = 0;
        if (swapB > 0) {
            // fixApk rewrites resources.arsc and every binary XML inside the apk; R.txt is text
            // and is handled by the regex below.
            xmlFixed = fixApk(apk, 1, swapB);
            String txt = Files.readString(rTxt);
            // Matches every app id, including those inside styleable int[] lines: 0x7f, two hex
            // digits of type, four of entry. With swapB = 4, 0x7f010012 becomes 0x7f040012.
            Matcher m = Pattern.compile("0x7f([0-9a-f]{2})([0-9a-f]{4})").matcher(txt);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                int id = (int) Long.parseLong(m.group().substring(2), 16);
                m.appendReplacement(sb, String.format("0x%08x", swapId(id, 1, swapB)));
            }
            m.appendTail(sb);
            Files.writeString(rTxt, sb.toString());
        }

        // ---- 核对 R.java ----
        RTxt merged = RTxt.parse(rTxt);
        List<String> bad = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> te : rIds.entrySet()) {
            Map<String, String> got = merged.ints.getOrDefault(te.getKey(), Map.of());
            for (Map.Entry<String, Integer> e : te.getValue().entrySet()) {
                String v = got.get(e.getKey());
                // Values are "0x..." strings; substring(2) drops the prefix before parsing as hex.
                if (v == null || (int) Long.parseLong(v.substring(2), 16) != e.getValue()) {
                    bad.add(String.format("R.%s.%s: R.java 0x%08x, compiled %s", te.getKey(), e.getKey(), e.getValue(), v == null ? "missing" : v));
                }
            }
        }
        if (!bad.isEmpty()) {
            bad.forEach(System.err::println);
            System.err.println("AndroidResources: " + bad.size() + " R.java id(s) differ from the compiled resources");
            System.exit(1);
        }

        // ---- 库的 R 类 ----
        int[] leftOut = new int[1];
        int rClasses = writeLibraryR(libs, merged, genR, leftOut);

        // Written only after every step succeeded.
        Files.writeString(appStamp, appKey);
        System.out.println(String.format("AndroidResources: %d AARs (%s), %d R.java ids pinned (%d placeholders), %d ids, "
                        + "%d binary XML fixed, %d library R classes (%d unlinkable symbols left out) -> %s (%d KB), %s",
                aars.size(), libNote, entries, placeholders, ids.size(), xmlFixed, rClasses, leftOut[0], apk, Files.size(apk) / 1024, ms(t0)));
    }

    // =====================================================================================
    // 库资源：解包与修正
    // =====================================================================================

    static class Lib {
        /**
         * name is the AAR file name without .aar and also its directory under libs/; pkg stays
         * null when the manifest is absent or has no package attribute.
         */
        String name, pkg;
        Path dir, res, rTxt;
    }

    /**
     * One parsed XML file under a library res/ directory: type is the directory name before any
     * '-', name the file name before the first dot, values marks values* directories, dirty means
     * it must be written back, dropped means the file is deleted.
     */
    static class Doc {
        Path path;
        Document doc;
        String type, name;
        boolean values, dirty, dropped;
    }

    /**
     * Builds one Lib per directory of libs/ in sorted order; plain files such as defined.txt are
     * filtered out.
     */
    static List<Lib> loadLibs() throws IOException {
        List<Lib> libs = new ArrayList<>();
        List<Path> dirs;
        try (Stream<Path> s = Files.list(libsDir)) {
            dirs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        }
        for (Path d : dirs) {
            Lib l = new Lib();
            l.name = d.getFileName().toString();
            l.dir = d;
            l.res = d.resolve("res");
            l.rTxt = d.resolve("R.txt");
            Path mf = d.resolve("AndroidManifest.xml");
            if (Files.exists(mf)) {
                // The package is taken from the first package="..." in the manifest text, without
                // parsing XML.
                Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(mf));
                if (m.find()) {
                    l.pkg = m.group(1);
                }
            }
            libs.add(l);
        }
        return libs;
    }

    /** 解开所有 AAR 并修正资源；返回一句说明 */
    static String prepareLibs(List<Path> aars) throws Exception {
        // Unpacks each AAR into libs/<name>/, then loads the framework names and runs LibFixer,
        // whose summary line is returned for the final report.
        Files.createDirectories(libsDir);
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = libsDir.resolve(name);
            Files.createDirectories(dir);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                Enumeration<? extends ZipEntry> en = zip.entries();
                while (en.hasMoreElements()) {
                    ZipEntry e = en.nextElement();
                    String n = e.getName();
                    // Only res/ files, R.txt and AndroidManifest.xml are extracted; nothing else
                    // is needed for resources.
                    if (e.isDirectory() || !(n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml"))) {
                        continue;
                    }
                    Path p = dir.resolve(n).normalize();
                    // An entry whose normalized path leaves the library directory is skipped.
                    if (!p.startsWith(dir)) {
                        continue;
                    }
                    Files.createDirectories(p.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        // Must come before LibFixer, whose checks read fwPublic and fwAll.
        loadFramework();
        return new LibFixer().run();
    }

    /** framework-res.apk 里的资源名（public 的另记） */
    static void loadFramework() throws Exception {
        // Runs "aapt dump resources" on the framework and keeps names from its "spec resource"
        // lines; "android:attr/textColor" gives "attr/textColor".
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        Pattern sp = Pattern.compile("spec resource 0x[0-9a-f]+ android:([\\w-]+/[\\w.]+): flags=0x([0-9a-f]+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (!line.contains("spec resource")) {
                    continue;
                }
                Matcher m = sp.matcher(line);
                if (m.find()) {
                    fwAll.add(m.group(1));
                    // The 0x40000000 bit of the spec flags marks a public resource, which also
                    // goes into fwPublic.
                    if ((Long.parseLong(m.group(2), 16) & 0x40000000L) != 0) {
                        fwPublic.add(m.group(1));
                    }
                }
            }
        }
        // A failed dump, or one yielding no public name, stops the build, since every later check
        // would otherwise reject framework references.
        if (p.waitFor() != 0 || fwPublic.isEmpty()) {
            throw new IOException("aapt dump resources " + FRAMEWORK + " failed");
        }
    }

    /**
     * Works on all library XML at once: parses it, applies structural rewrites, expands macros,
     * then repeatedly removes whatever refers to undefined resources, and finally writes results
     * and side files. The passes share docs, macros and defined, so run() must call them in this
     * order.
     */
    static class LibFixer {
        final List<Doc> docs = new ArrayList<>();
        /**
         * type/name of non-XML resource files such as images; these are never dropped.
         */
        final Set<String> fileDefined = new HashSet<>();
        /**
         * Macro name to its text, collected from every library by fixValues; names are shared
         * across libraries, so a later definition replaces an earlier one.
         */
        final Map<String, String> macros = new HashMap<>();
        /** styleable → 去掉的 android:xxx */
        final Map<String, Set<String>> droppedStyleable = new TreeMap<>();
        /**
         * Count per kind of change; TreeMap order gives a stable summary line.
         */
        final Map<String, Integer> stats = new TreeMap<>();
        /**
         * Recomputed at the start of every removal pass; valueOk, attrOk and parentOk look names
         * up here.
         */
        Set<String> defined = new HashSet<>();

        /**
         * Detail lines for dropped.txt; run() inserts the summary as its first line.
         */
        final List<String> log = new ArrayList<>();

        void count(String what) {
            stats.merge(what, 1, Integer::sum);
        }

        /** 删掉的东西记进 libs/dropped.txt */
        void drop(String what, Doc d, String detail) {
            // Counts the kind and logs the file path relative to libs/ with what was removed.
            count(what);
            log.add(libsDir.relativize(d.path) + ": " + what + ": " + detail);
        }

        /**
         * Collects files under libs/, parses XML into docs, then runs the passes described on the
         * class.
         */
        String run() throws Exception {
            List<Path> files;
            try (Stream<Path> s = Files.walk(libsDir)) {
                files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
            for (Path f : files) {
                Path rel = libsDir.relativize(f);
                if (rel.getNameCount() != 4 || !rel.getName(1).toString().equals("res")) {
                    continue;
                }
                String dir = rel.getName(2).toString();
                // Qualifiers are cut off: drawable-v21 gives type drawable.
                String type = dir.contains("-") ? dir.substring(0, dir.indexOf('-')) : dir;
                String fn = f.getFileName().toString();
                if (fn.endsWith(".xml")) {
                    Doc d = new Doc();
                    d.path = f;
                    d.type = type;
                    d.values = type.equals("values");
                    d.name = fn.substring(0, fn.indexOf('.'));
                    d.doc = db.parse(f.toFile());
                    docs.add(d);
                } else {
                    // A non-XML file is named by the part before its first dot, so ic_x.9.png in a
                    // drawable directory defines drawable/ic_x.
                    fileDefined.add(type + "/" + (fn.contains(".") ? fn.substring(0, fn.indexOf('.')) : fn));
                }
            }
            // 结构性修正
            List<Doc> queue = new ArrayList<>(docs);
            while (!queue.isEmpty()) {
                Doc d = queue.remove(queue.size() - 1);
                if (d.values) {
                    fixValues(d);
                } else {
                    List<Doc> extracted = extractInline(d);
                    docs.addAll(extracted);
                    queue.addAll(extracted);
                }
            }
            // material 的 <macro> 展开
            for (Doc d : docs) {
                inlineMacros(d, d.doc.getDocumentElement());
            }
            // 去掉引用不到的东西，直到不再变化
            boolean changed = true;
            while (changed) {
                defined = computeDefined();
                changed = false;
                for (Doc d : docs) {
                    if (!d.dropped) {
                        changed |= d.values ? checkValues(d) : checkFile(d);
                    }
                }
            }
            // 写回
            Set<String> plusIds = new TreeSet<>();
            // Dropped files are deleted from disk, kept files contribute their @+id names, and
            // only changed documents are rewritten.
            for (Doc d : docs) {
                if (d.dropped) {
                    Files.deleteIfExists(d.path);
                    continue;
                }
                collectPlusIds(d.doc.getDocumentElement(), plusIds);
                if (d.dirty) {
                    writeXml(d.doc, d.path);
                }
            }
            // defined.txt is computed after the last removal, so main sees only what survives.
            List<String> def = new ArrayList<>(computeDefined());
            Collections.sort(def);
            Files.write(libsDir.resolve("defined.txt"), def);
            Files.write(libsDir.resolve("plus-ids.txt"), plusIds);
            List<String> ds = new ArrayList<>();
            // Lines of styleable-dropped.txt are "<styleable> android:<attr>", read back by
            // writeLibraryR.
            droppedStyleable.forEach((k, v) -> v.forEach(a -> ds.add(k + " " + a)));
            Files.write(libsDir.resolve("styleable-dropped.txt"), ds);
            StringBuilder sb = new StringBuilder();
            stats.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : ", ").append(k).append(' ').append(v));
            // The summary, such as "<id> 3, dimen% 1", becomes the first line of dropped.txt and
            // the return value.
            log.add(0, sb.toString());
            Files.write(libsDir.resolve("dropped.txt"), log);
            return "libs fixed: " + sb;
        }

        /**
         * Rewrites top-level elements of a values file into forms aapt v1 handles; children()
         * returns a copy, which lets elements be removed and renamed while looping.
         */
        void fixValues(Doc d) {
            Element root = d.doc.getDocumentElement();
            for (Element e : children(root)) {
                String tag = e.getTagName();
                switch (tag) {
                    case "id":
                        // <id name="x"/> becomes an <item type="id" name="x"/> element.
                        d.doc.renameNode(e, null, "item");
                        e.setAttribute("type", "id");
                        d.dirty = true;
                        count("<id>");
                        break;
                    case "macro":
                        // The macro is remembered by name with trimmed text and removed;
                        // inlineMacros later substitutes its uses.
                        macros.put(e.getAttribute("name"), e.getTextContent().trim());
                        root.removeChild(e);
                        d.dirty = true;
                        count("<macro>");
                        break;
                    case "dimen":
                        // Only a dimen ending in % is moved to the generic <item type="dimen">
                        // form; other dimens stay.
                        if (e.getTextContent().trim().endsWith("%")) {
                            d.doc.renameNode(e, null, "item");
                            e.setAttribute("type", "dimen");
                            d.dirty = true;
                            count("dimen%");
                        }
                        break;
                    // Declarations of public ids, groups, symbols and overlayables are removed, so
                    // ids come only from the generated public.xml.
                    case "public": case "public-group": case "staging-public-group": case "staging-public-group-final":
                    case "java-symbol": case "overlayable":
                        root.removeChild(e);
                        d.dirty = true;
                        count("<" + tag + ">");
                        break;
                    case "declare-styleable": {
                        Set<String> seen = new HashSet<>();
                        for (Element a : children(e)) {
                            if (!a.getTagName().equals("attr")) {
                                continue;
                            }
                            String an = a.getAttribute("name");
                            // A repeated attr name in the same styleable is removed; the first one
                            // stays.
                            if (!seen.add(an)) {
                                e.removeChild(a);
                                d.dirty = true;
                                count("duplicate styleable attr");
                            } else if (an.startsWith("android:")) {
                                // android:x is checked against the framework's public attrs; an
                                // unknown one is removed and remembered per styleable, so
                                // writeLibraryR can restore it for names listed in
                                // NEW_FRAMEWORK_ATTRS.
                                if (!fwPublic.contains("attr/" + an.substring(8))) {
                                    e.removeChild(a);
                                    droppedStyleable.computeIfAbsent(e.getAttribute("name"), k -> new TreeSet<>()).add(an);
                                    d.dirty = true;
                                    count(an + " in styleable");
                                } else if (a.hasAttribute("format")) {
                                    a.removeAttribute("format");
                                    d.dirty = true;
                                    count("format on android: attr");
                                }
                            }
                        }
                        break;
                    }
                    default:
                }
            }
        }

        /** aapt2 的内联资源 <aapt:attr>：拆成同目录下的单独文件 */
        List<Doc> extractInline(Doc d) {
            // Moves each top-level <aapt:attr> into a new document next to the file and replaces
            // it with a reference attribute on its parent. Returns the new Docs; the caller queues
            // them.
            List<Doc> out = new ArrayList<>();
            NodeList nl = d.doc.getElementsByTagNameNS(NS_AAPT, "attr");
            List<Element> list = new ArrayList<>();
            for (int i = 0; i < nl.getLength(); i++) {
                list.add((Element) nl.item(i));
            }
            int n = 0;
            // The node list is copied first because removing nodes would change the live NodeList.
            for (Element aa : list) {
                boolean nested = false;
                // A block inside another aapt element is left alone here: it is carried along when
                // its outer block is extracted and handled when the new Doc is processed.
                for (Node p = aa.getParentNode(); p != null; p = p.getParentNode()) {
                    nested |= p instanceof Element && NS_AAPT.equals(p.getNamespaceURI());
                }
                if (nested) {
                    continue;
                }
                // Only the first child element becomes the new file; text and any further elements
                // are discarded with the block.
                Element child = children(aa).isEmpty() ? null : children(aa).get(0);
                Element parent = (Element) aa.getParentNode();
                String attr = aa.getAttribute("name");
                parent.removeChild(aa);
                d.dirty = true;
                // An empty block is simply removed, leaving no attribute behind.
                if (child == null) {
                    continue;
                }
                String name;
                // Names are the file name, __ and a counter, skipping names already on disk:
                // avd.xml gives avd__0, avd__1, and blocks inside an extracted avd__0 become
                // avd__0__0.
                do {
                    name = d.name + "__" + n++;
                } while (Files.exists(d.path.resolveSibling(name + ".xml")));
                Document nd = db.newDocument();
                Element nr = (Element) nd.importNode(child, true);
                nd.appendChild(nr);
                // Namespace declarations of the original root are copied unless already present,
                // so prefixes used inside the moved subtree still resolve.
                NamedNodeMap ra = d.doc.getDocumentElement().getAttributes();
                for (int i = 0; i < ra.getLength(); i++) {
                    Attr a = (Attr) ra.item(i);
                    if (NS_XMLNS.equals(a.getNamespaceURI()) && !nr.hasAttributeNS(NS_XMLNS, a.getLocalName())) {
                        nr.setAttributeNS(NS_XMLNS, a.getName(), a.getValue());
                    }
                }
                // The prefix of the block's name is looked up on the parent so the attribute lands
                // in the right namespace: name="android:drawable" in drawable/avd.xml sets
                // android:drawable="@drawable/avd__0".
                String ns = attr.contains(":") ? parent.lookupNamespaceURI(attr.substring(0, attr.indexOf(':'))) : null;
                parent.setAttributeNS(ns, attr, "@" + d.type + "/" + name);
                Doc x = new Doc();
                x.path = d.path.resolveSibling(name + ".xml");
                x.doc = nd;
                x.type = d.type;
                x.name = name;
                // New documents are marked dirty so run() writes them even if no later pass
                // changes them.
                x.dirty = true;
                out.add(x);
                count("<aapt:attr>");
            }
            return out;
        }

        void inlineMacros(Doc d, Element e) {
            NamedNodeMap as = e.getAttributes();
            for (int i = 0; i < as.getLength(); i++) {
                Attr a = (Attr) as.item(i);
                String v = macro(a.getValue());
                if (v != null) {
                    a.setValue(v);
                    d.dirty = true;
                }
            }
            for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c instanceof Element) {
                    inlineMacros(d, (Element) c);
                } else if (c instanceof Text) {
                    String v = macro(c.getNodeValue());
                    if (v != null) {
                        c.setNodeValue(v);
                        d.dirty = true;
                    }
                }
            }
        }

        String macro(String v) {
            String t = v.trim();
            if (!t.startsWith("@macro/")) {
                return null;
            }
            // Follows macros that point at macros for at most 20 steps: @macro/a → @macro/b →
            // ?attr/x gives ?attr/x. Text still starting with @macro/ after 20 steps is returned
            // as it is.
            for (int depth = 0; depth < 20 && t.startsWith("@macro/"); depth++) {
                String m = macros.get(t.substring(7));
                if (m == null) {
                    return null;
                }
                t = m;
            }
            return t;
        }

        /**
         * Union of non-XML files, everything declared in kept values files, the name of each kept
         * non-values file, and the @+id names used inside those files.
         */
        Set<String> computeDefined() {
            Set<String> def = new HashSet<>(fileDefined);
            for (Doc d : docs) {
                if (d.dropped) {
                    continue;
                }
                if (d.values) {
                    defineValues(d.doc.getDocumentElement(), def);
                } else {
                    def.add(d.type + "/" + d.name);
                    Set<String> ids = new HashSet<>();
                    collectPlusIds(d.doc.getDocumentElement(), ids);
                    ids.forEach(i -> def.add("id/" + i));
                }
            }
            return def;
        }

        /** values 文件里一个单位（顶层元素或 style 的 item）引用不到的就删掉 */
        boolean checkValues(Doc d) {
            // Marks the Doc dirty when anything was removed and returns whether anything changed,
            // for the fixpoint loop.
            boolean changed = false;
            Element root = d.doc.getDocumentElement();
            for (Element e : children(root)) {
                String tag = e.getTagName();
                switch (tag) {
                    case "style": {
                        // A style whose explicit parent cannot be found is removed whole; the
                        // break leaves the switch, so its items are not checked.
                        if (e.hasAttribute("parent") && !parentOk(e.getAttribute("parent"))) {
                            root.removeChild(e);
                            changed = true;
                            drop("style dropped", d, e.getAttribute("name") + " parent=" + e.getAttribute("parent"));
                            break;
                        }
                        // Otherwise each item is removed on its own when its attr name or its
                        // value refers to something undefined; the style itself stays.
                        for (Element it : children(e)) {
                            if (!attrOk(it.getAttribute("name")) || !valueOk(it.getTextContent())) {
                                e.removeChild(it);
                                changed = true;
                                drop("style item dropped", d, e.getAttribute("name") + " " + it.getAttribute("name") + "=" + it.getTextContent().trim());
                            }
                        }
                        break;
                    }
                    // These are not checked here.
                    case "declare-styleable": case "attr": case "eat-comment": case "plurals":
                        break;
                    // A single unresolvable item removes the whole array; the break stops at the
                    // first one.
                    case "array": case "string-array": case "integer-array":
                        for (Element it : children(e)) {
                            if (!valueOk(it.getTextContent())) {
                                root.removeChild(e);
                                changed = true;
                                drop("array dropped", d, e.getAttribute("name") + " " + it.getTextContent().trim());
                                break;
                            }
                        }
                        break;
                    default:
                        // Other values are checked only when they have no child elements; <color
                        // name="c">@color/absent</color> with no such color is removed.
                        if (children(e).isEmpty() && !valueOk(e.getTextContent())) {
                            root.removeChild(e);
                            changed = true;
                            drop("value dropped", d, tag + " " + e.getAttribute("name") + "=" + e.getTextContent().trim());
                        }
                }
            }
            d.dirty |= changed;
            return changed;
        }

        /** 其它 XML 文件：不认识的属性去掉；引用不到的资源 → 整个文件去掉 */
        boolean checkFile(Doc d) {
            boolean changed = false;
            // getElementsByTagName("*") returns every element, root included.
            NodeList all = d.doc.getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element e = (Element) all.item(i);
                NamedNodeMap as = e.getAttributes();
                // Attributes are copied to a list because removing them from the live NamedNodeMap
                // would shift indexes.
                List<Attr> list = new ArrayList<>();
                for (int j = 0; j < as.getLength(); j++) {
                    list.add((Attr) as.item(j));
                }
                for (Attr a : list) {
                    String ns = a.getNamespaceURI();
                    if (NS_XMLNS.equals(ns)) {
                        continue;
                    }
                    // android: attributes that are not public in the framework are removed while
                    // the element stays.
                    if (NS_ANDROID.equals(ns)) {
                        if (!fwPublic.contains("attr/" + a.getLocalName())) {
                            e.removeAttributeNode(a);
                            changed = true;
                            drop("android:" + a.getLocalName() + " attribute", d, e.getTagName());
                            continue;
                        }
                    } else if (ns != null && (ns.equals(NS_AUTO) || ns.startsWith(NS_RES))) {
                        if (!defined.contains("attr/" + a.getLocalName())) {
                            e.removeAttributeNode(a);
                            changed = true;
                            drop("app attribute dropped", d, e.getTagName() + " " + a.getName());
                            continue;
                        }
                    } else if (ns != null) {
                        continue;
                    }
                    // Remaining attributes, including those without namespace such as style=, have
                    // their value checked; one unresolvable reference drops the entire file and
                    // ends the scan at once.
                    if (!valueOk(a.getValue())) {
                        d.dropped = true;
                        drop("file dropped", d, a.getName() + "=" + a.getValue());
                        return true;
                    }
                }
            }
            d.dirty |= changed;
            return changed;
        }

        boolean valueOk(String v) {
            v = v.trim();
            if (v.isEmpty() || (v.charAt(0) != '@' && v.charAt(0) != '?') || v.startsWith("@+")
                    || v.equals("@null") || v.equals("@empty") || v.equals("@undefined")) {
                return true;
            }
            // For "?android:attr/colorAccent" the groups are ?, no *, package android, type attr,
            // name colorAccent.
            Matcher m = REF.matcher(v);
            if (!m.matches()) {
                return true;
            }
            String type = m.group(4);
            // Without a type, ?name means an attr and is looked up as attr/name, while @name
            // cannot be checked and passes.
            if (type == null) {
                if (m.group(1).equals("@")) {
                    return true;
                }
                type = "attr";
            }
            return known(m.group(3), m.group(2) != null, type + "/" + m.group(5));
        }

        /**
         * The android package is looked up in the framework, names marked * in fwAll and others in
         * fwPublic; any other package, or none, is looked up in the merged library names.
         */
        boolean known(String pkg, boolean priv, String key) {
            if ("android".equals(pkg)) {
                return (priv ? fwAll : fwPublic).contains(key);
            }
            return defined.contains(key);
        }

        /**
         * Checks a style item name such as "android:textSize", "*android:x" or "colorPrimary" as
         * an attr; with no colon indexOf gives -1 and the whole name is used.
         */
        boolean attrOk(String n) {
            boolean priv = n.startsWith("*");
            if (priv) {
                n = n.substring(1);
            }
            int c = n.indexOf(':');
            String pkg = c < 0 ? null : n.substring(0, c);
            return known(pkg, priv, "attr/" + n.substring(c + 1));
        }

        boolean parentOk(String p) {
            p = p.trim();
            if (p.isEmpty() || p.equals("@null")) {
                return true;
            }
            boolean priv = false;
            if (p.startsWith("@")) {
                p = p.substring(1);
            }
            if (p.startsWith("*")) {
                priv = true;
                p = p.substring(1);
            }
            String pkg = null;
            int c = p.indexOf(':');
            if (c >= 0) {
                pkg = p.substring(0, c);
                p = p.substring(c + 1);
            }
            if (p.startsWith("style/")) {
                p = p.substring(6);
            }
            return known(pkg, priv, "style/" + p);
        }
    }

    /** values 文件定义了哪些资源 */
    static void defineValues(Element root, Set<String> def) {
        // Adds the "type/name" keys declared by top-level elements of a values file to def.
        for (Element e : children(root)) {
            String tag = e.getTagName();
            String name = e.getAttribute("name");
            if (tag.equals("item")) {
                // An <item> without type adds nothing.
                if (!e.getAttribute("type").isEmpty()) {
                    def.add(e.getAttribute("type") + "/" + name);
                }
            } else if (VALUE_TYPES.contains(tag)) {
                def.add(tag + "/" + name);
            } else if (tag.endsWith("array")) {
                def.add("array/" + name);
            } else if (tag.equals("declare-styleable")) {
                def.add("styleable/" + name);
            }
            // Attrs defined alone or inside a declare-styleable count as attr/<name>, except
            // prefixed references such as android:textColor; their enum and flag children count as
            // ids.
            if (tag.equals("attr") || tag.equals("declare-styleable")) {
                for (Element a : tag.equals("attr") ? List.of(e) : children(e)) {
                    if (a.getTagName().equals("attr") && !a.getAttribute("name").contains(":")) {
                        def.add("attr/" + a.getAttribute("name"));
                    }
                    for (Element en : children(a)) {
                        if (en.getTagName().equals("enum") || en.getTagName().equals("flag")) {
                            def.add("id/" + en.getAttribute("name"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds every @+id/ name found in attribute values and text nodes of e and its descendants to
     * ids.
     */
    static void collectPlusIds(Element e, Set<String> ids) {
        NamedNodeMap as = e.getAttributes();
        for (int i = 0; i < as.getLength(); i++) {
            Matcher m = PLUS_ID.matcher(as.item(i).getNodeValue());
            while (m.find()) {
                ids.add(m.group(1));
            }
        }
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                collectPlusIds((Element) c, ids);
            } else if (c instanceof Text) {
                Matcher m = PLUS_ID.matcher(c.getNodeValue());
                while (m.find()) {
                    ids.add(m.group(1));
                }
            }
        }
    }

    /** 应用自己的 res：有哪些资源、哪些 @+id */
    static void scanAppRes(Path res, Map<String, Set<String>> existing, Set<String> ids) throws Exception {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res, 2)) {
            files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        Set<String> def = new HashSet<>();
        for (Path f : files) {
            Path rel = res.relativize(f);
            if (rel.getNameCount() != 2) {
                continue;
            }
            String dir = rel.getName(0).toString();
            String type = dir.contains("-") ? dir.substring(0, dir.indexOf('-')) : dir;
            String fn = f.getFileName().toString();
            boolean xml = fn.endsWith(".xml");
            // Files outside values define type/name by their base name; values files define what
            // their elements declare.
            if (!type.equals("values")) {
                def.add(type + "/" + (fn.contains(".") ? fn.substring(0, fn.indexOf('.')) : fn));
            }
            if (xml) {
                Document d = db.parse(f.toFile());
                if (type.equals("values")) {
                    defineValues(d.getDocumentElement(), def);
                }
                // @+id names are collected from every app XML file, values files included.
                collectPlusIds(d.getDocumentElement(), ids);
            }
        }
        // Merged into existing by splitting each key at the first slash.
        for (String k : def) {
            int i = k.indexOf('/');
            existing.computeIfAbsent(k.substring(0, i), x -> new HashSet<>()).add(k.substring(i + 1));
        }
    }

    // =====================================================================================
    // R.java / R.txt
    // =====================================================================================

    /** R.java: 类型 → 名字 → id（styleable 不算） */
    static Map<String, Map<String, Integer>> parseRJava(Path f) throws IOException {
        // TreeMap keeps types sorted; each type's LinkedHashMap keeps fields in file order.
        Map<String, Map<String, Integer>> r = new TreeMap<>();
        Pattern cls = Pattern.compile("static\\s+final\\s+class\\s+(\\w+)");
        // Only single-line int fields with a decimal or 0x value match; int[] arrays do not,
        // because [] cannot follow int in this pattern.
        Pattern fld = Pattern.compile("static\\s+final\\s+int\\s+(\\w+)\\s*=\\s*(-?\\d+|0x[0-9a-fA-F]+)\\s*;");
        String type = null;
        for (String line : Files.readAllLines(f)) {
            Matcher m = cls.matcher(line);
            if (m.find()) {
                type = m.group(1);
                continue;
            }
            m = fld.matcher(line);
            // The current type is the last class header seen; fields before any class header and
            // those of styleable are ignored.
            if (type != null && !type.equals("styleable") && m.find()) {
                String v = m.group(2);
                // Parsed as long and narrowed to int, so both negative decimals and hex above
                // 0x7fffffff fit.
                int id = v.startsWith("0x") ? (int) Long.parseLong(v.substring(2), 16) : (int) Long.parseLong(v);
                r.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(m.group(1), id);
            }
        }
        return r;
    }

    static class RTxt {
        /** 类型 → 名字 → "0x7f..."（styleable 的下标也在这里，类型为 styleable） */
        final Map<String, Map<String, String>> ints = new TreeMap<>();
        /** styleable → 数组 */
        final Map<String, List<Integer>> arrays = new TreeMap<>();
        /** styleable → 它的下标项名字 */
        final Map<String, List<String>> members = new HashMap<>();

        /**
         * Lines are "int <type> <name> <value>" or "int[] styleable <name> { a, b }"; the split
         * limit of 4 keeps the whole brace list in p[3].
         */
        static RTxt parse(Path f) throws IOException {
            RTxt r = new RTxt();
            String last = null;
            for (String line : Files.readAllLines(f)) {
                String[] p = line.trim().split("\\s+", 4);
                if (p.length < 4) {
                    continue;
                }
                if (p[0].equals("int[]")) {
                    List<Integer> arr = new ArrayList<>();
                    // Braces are removed and the comma list parsed with Long.decode, so hex and
                    // decimal both work; "{ }" gives an empty list.
                    for (String s : p[3].replace("{", "").replace("}", "").split(",")) {
                        s = s.trim();
                        if (!s.isEmpty()) {
                            arr.add((int) Long.decode(s).longValue());
                        }
                    }
                    r.arrays.put(p[2], arr);
                    r.members.put(p[2], new ArrayList<>());
                    last = p[2];
                } else {
                    r.ints.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], p[3]);
                    // An index line is a member of the last array seen when its name starts with
                    // that array's name plus _, as ActionBar_background after ActionBar; only
                    // lines following their array are collected.
                    if (p[1].equals("styleable") && last != null && p[2].startsWith(last + "_")) {
                        r.members.get(last).add(p[2]);
                    }
                }
            }
            return r;
        }
    }

    /** 每个带 R.txt 的库：它自己的符号，值取合并后的 R.txt；可以链接不上的符号不写 */
    static int writeLibraryR(List<Lib> libs, RTxt merged, Path out, int[] leftOut) throws IOException {
        // ColorStateListItem 等：把编译时去掉的 android:lStar 放回数组
        Path dropped = libsDir.resolve("styleable-dropped.txt");
        // Runs before the classes are written, so reinstated attrs appear both in the int[] arrays
        // and in the index constants; without styleable-dropped.txt nothing is reinstated.
        for (String line : Files.exists(dropped) ? Files.readAllLines(dropped) : List.<String>of()) {
            String[] p = line.split(" ");
            String attr = p[1].substring(p[1].indexOf(':') + 1);
            Integer id = NEW_FRAMEWORK_ATTRS.get(attr);
            List<Integer> arr = merged.arrays.get(p[0]);
            // Skipped when the attr has no id in NEW_FRAMEWORK_ATTRS, the styleable was not
            // compiled, or the id is already present.
            if (id == null || arr == null || arr.contains(id)) {
                continue;
            }
            // Inserts where the array stays sorted by unsigned value: [0x010100a0, 0x7f030004]
            // with 0x01010647 gives pos 1 and [0x010100a0, 0x01010647, 0x7f030004].
            int pos = 0;
            while (pos < arr.size() && Integer.compareUnsigned(arr.get(pos), id) < 0) {
                pos++;
            }
            arr.add(pos, id);
            Map<String, String> st = merged.ints.computeIfAbsent("styleable", k -> new TreeMap<>());
            // Index constants at or after pos move up by one (in the example, the one for
            // 0x7f030004 goes from 1 to 2); then <styleable>_android_<attr> is added with index
            // pos.
            for (String m : merged.members.get(p[0])) {
                int i = Integer.parseInt(st.get(m));
                if (i >= pos) {
                    st.put(m, String.valueOf(i + 1));
                }
            }
            String member = p[0] + "_android_" + attr;
            st.put(member, String.valueOf(pos));
            merged.members.get(p[0]).add(member);
        }
        // The output tree is rebuilt from scratch, so R classes of removed libraries disappear.
        deleteTree(out);
        // 包名 → 类型 → 名字
        Map<String, Map<String, Set<String>>> byPkg = new TreeMap<>();
        // Names of styleable int[] arrays per package, kept apart from the int symbols.
        Map<String, Set<String>> arraysByPkg = new HashMap<>();
        for (Lib l : libs) {
            // Libraries without a package or without their own R.txt get no R class; libraries
            // sharing a package are merged into one class.
            if (l.pkg == null || !Files.exists(l.rTxt)) {
                continue;
            }
            Map<String, Set<String>> sym = byPkg.computeIfAbsent(l.pkg, k -> new TreeMap<>());
            Set<String> arr = arraysByPkg.computeIfAbsent(l.pkg, k -> new TreeSet<>());
            for (String line : Files.readAllLines(l.rTxt)) {
                String[] p = line.trim().split("\\s+", 4);
                if (p.length < 3) {
                    continue;
                }
                // An array line only ensures a styleable class exists; its name goes into
                // arraysByPkg and its values come later from merged.
                if (p[0].equals("int[]")) {
                    arr.add(p[2]);
                    sym.computeIfAbsent("styleable", k -> new TreeSet<>());
                } else {
                    sym.computeIfAbsent(p[1], k -> new TreeSet<>()).add(p[2]);
                }
            }
        }
        int n = 0;
        for (Map.Entry<String, Map<String, Set<String>>> pe : byPkg.entrySet()) {
            String pkg = pe.getKey();
            StringBuilder sb = new StringBuilder("/* 由 tools/AndroidResources.java 生成：值取自合并编译后的 R.txt */\npackage ")
                    .append(pkg).append(";\n\npublic final class R {\n");
            int fields = 0;
            for (Map.Entry<String, Set<String>> te : pe.getValue().entrySet()) {
                String type = te.getKey();
                // Only names from the library's own R.txt are written, with values from the merged
                // R.txt; a name absent there is counted in leftOut and skipped.
                Map<String, String> got = merged.ints.getOrDefault(type, Map.of());
                StringBuilder cb = new StringBuilder();
                for (String name : te.getValue()) {
                    String v = got.get(name);
                    if (v == null) {
                        leftOut[0]++;
                    } else {
                        cb.append("        public static final int ").append(name).append(" = ").append(v).append(";\n");
                    }
                }
                // The styleable class also gets the int[] arrays, taken from merged and including
                // reinstated attrs; arrays absent from merged are counted as left out.
                if (type.equals("styleable")) {
                    for (String name : arraysByPkg.get(pkg)) {
                        List<Integer> arr = merged.arrays.get(name);
                        if (arr == null) {
                            leftOut[0]++;
                            continue;
                        }
                        cb.append("        public static final int[] ").append(name).append(" = {");
                        for (int i = 0; i < arr.size(); i++) {
                            cb.append(i == 0 ? " " : ", ").append(String.format("0x%08x", arr.get(i)));
                        }
                        cb.append(" };\n");
                    }
                }
                // A type with nothing writable gets no nested class, and a package with no classes
                // at all gets no file.
                if (cb.length() == 0) {
                    continue;
                }
                fields++;
                sb.append("    public static final class ").append(type).append(" {\n").append(cb)
                        .append("\n        private ").append(type).append("() {\n        }\n    }\n\n");
            }
            if (fields == 0) {
                continue;
            }
            sb.append("    private R() {\n    }\n}\n");
            // Written at the package path (com.foo.bar → com/foo/bar/R.java) and counted in the
            // return value.
            Path f = out.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb);
            n++;
        }
        return n;
    }

    // =====================================================================================
    // 二进制资源：type id 对调
    // =====================================================================================

    static int swapId(int id, int a, int b) {
        // Only ids of package 0x7f are changed, and only when their type byte is a or b;
        // everything else comes back as it is.
        if ((id >>> 24) != 0x7f) {
            return id;
        }
        int t = (id >>> 16) & 0xff;
        if (t == a) {
            t = b;
        } else if (t == b) {
            t = a;
        } else {
            return id;
        }
        // Replaces the type byte: swapId(0x7f040012, 1, 4) gives 0x7f010012, and swapping again
        // restores 0x7f040012.
        return (id & 0xff00ffff) | (t << 16);
    }

    /** Res_value：引用与属性类型的才换 */
    static void swapValue(ByteBuffer bb, int at, int a, int b) {
        // A Res_value is size (2 bytes), a zero byte, dataType (1 byte) and data (4 bytes), so
        // dataType sits at at+3 and the id at at+4.
        int dataType = bb.get(at + 3) & 0xff;
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
            bb.putInt(at + 4, swapId(bb.getInt(at + 4), a, b));
        }
    }

    /** 改写 apk 里的 resources.arsc 与所有二进制 XML；返回改过的 XML 个数 */
    static int fixApk(Path apk, int a, int b) throws IOException {
        // Copies the apk entry by entry into a .tmp file beside it, rewriting data where needed,
        // then replaces the apk.
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        int xml = 0;
        try (ZipFile zf = new ZipFile(apk.toFile());
             ZipOutputStream zo = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(tmp)))) {
            Enumeration<? extends ZipEntry> en = zf.entries();
            while (en.hasMoreElements()) {
                ZipEntry e = en.nextElement();
                byte[] data;
                try (InputStream in = zf.getInputStream(e)) {
                    data = in.readAllBytes();
                }
                if (e.getName().equals("resources.arsc")) {
                    data = fixArsc(data, a, b);
                } else if (e.getName().endsWith(".xml") && data.length > 8 && data[0] == 3 && data[1] == 0) {
                    fixXml(data, a, b);
                    xml++;
                }
                ZipEntry ne = new ZipEntry(e.getName());
                ne.setTime(e.getTime());
                ne.setMethod(e.getMethod());
                // For STORED entries ZipOutputStream needs CRC and sizes before the data, so they
                // are computed from the new bytes; compressed entries get their sizes from the
                // stream.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    ne.setCrc(crc.getValue());
                    ne.setSize(data.length);
                    ne.setCompressedSize(data.length);
                }
                zo.putNextEntry(ne);
                zo.write(data);
                zo.closeEntry();
            }
        }
        // The move happens after the try block has closed both zip files.
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
        return xml;
    }

    /**
     * Walks the top-level chunks of resources.arsc, starting after the table header and stepping
     * by each chunk's size at offset 4; package chunks are rewritten in place and the same array
     * is returned.
     */
    static byte[] fixArsc(byte[] data, int a, int b) throws IOException {
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int pos = bb.getShort(2) & 0xffff;
        int end = bb.getInt(4);
        while (pos < end) {
            int type = bb.getShort(pos) & 0xffff;
            int size = bb.getInt(pos + 4);
            if (type == 0x0200) {
                fixPackage(bb, pos, a, b);
            }
            pos += size;
        }
        return data;
    }

    static void fixPackage(ByteBuffer bb, int pkg, int a, int b) throws IOException {
        // Rewrites one package chunk in place: swaps the names of types a and b in the type name
        // pool, renumbers spec and type chunks and the ids inside their entries, then reorders the
        // chunks by new type id. The chunk size does not change.
        int hs = bb.getShort(pkg + 2) & 0xffff;
        int size = bb.getInt(pkg + 4);
        // Packages other than 0x7f are left alone.
        if (bb.getInt(pkg + 8) != 0x7f) {
            return;
        }
        // 类型名字符串池：第 a、b 个名字对调（字符串偏移对调）
        int ts = pkg + bb.getInt(pkg + 12 + 256);
        // ts is the type string pool, found by the offset stored after the 4-byte package id and
        // the 256-byte package name; its string count is at offset 8.
        int count = bb.getInt(ts + 8);
        if (count < Math.max(a, b)) {
            throw new IOException("type string pool has only " + count + " types");
        }
        // The offsets array starts after the pool header; type id t uses string t-1, so exchanging
        // entries a-1 and b-1 swaps the two type names.
        int offs = ts + (bb.getShort(ts + 2) & 0xffff);
        int oa = bb.getInt(offs + (a - 1) * 4);
        bb.putInt(offs + (a - 1) * 4, bb.getInt(offs + (b - 1) * 4));
        bb.putInt(offs + (b - 1) * 4, oa);
        // 子块：先改内容，再按 type id 重新排
        List<int[]> chunks = new ArrayList<>(); // {start, size, sortKey, order}
        // Chunks after the package header are walked one by one; each gets a sort key and its
        // original position.
        int pos = pkg + hs;
        while (pos < pkg + size) {
            int ct = bb.getShort(pos) & 0xffff;
            int chs = bb.getShort(pos + 2) & 0xffff;
            int cs = bb.getInt(pos + 4);
            int key = 10000;
            // String pools get key -1 so they stay in front; other chunk types keep 10000 and go
            // to the end.
            if (ct == 0x0001) {
                key = -1;
            } else if (ct == 0x0202 || ct == 0x0201) {
                // Byte 8 of both spec and type chunks is the type id, rewritten to its swapped
                // value.
                int id = bb.get(pos + 8) & 0xff;
                int nid = id == a ? b : id == b ? a : id;
                bb.put(pos + 8, (byte) nid);
                // key = new id * 2, plus 1 for type chunks, so a type's spec comes before its
                // configurations: with a=1, b=4 the former attr spec (4→1) sorts at 2 and its type
                // chunks at 3, the former type-1 spec (1→4) at 8 and its types at 9.
                key = nid * 2 + (ct == 0x0201 ? 1 : 0);
                if (ct == 0x0201) {
                    // Entries are read through the dense offset table only; a chunk flagged sparse
                    // stops the build.
                    if ((bb.get(pos + 9) & 0x01) != 0) {
                        throw new IOException("sparse type chunk not supported");
                    }
                    int entryCount = bb.getInt(pos + 12);
                    int entriesStart = pos + bb.getInt(pos + 16);
                    for (int i = 0; i < entryCount; i++) {
                        // Offsets follow the chunk header, one 4-byte value per entry; -1 marks an
                        // entry absent in this configuration.
                        int off = bb.getInt(pos + chs + i * 4);
                        if (off == -1) {
                            continue;
                        }
                        int e = entriesStart + off;
                        int esize = bb.getShort(e) & 0xffff;
                        int flags = bb.getShort(e + 2) & 0xffff;
                        // A complex entry (flag 1) holds a parent id at +8, a map count at +12 and
                        // that many 12-byte maps after the entry header, each an attr id then a
                        // Res_value; parent, attr ids and values are all swapped.
                        if ((flags & 0x0001) != 0) {
                            bb.putInt(e + 8, swapId(bb.getInt(e + 8), a, b));
                            int n = bb.getInt(e + 12);
                            for (int k = 0; k < n; k++) {
                                int m = e + esize + k * 12;
                                bb.putInt(m, swapId(bb.getInt(m), a, b));
                                swapValue(bb, m + 4, a, b);
                            }
                        } else {
                            // A simple entry has its Res_value right after the entry header.
                            swapValue(bb, e + esize, a, b);
                        }
                    }
                }
            }
            chunks.add(new int[]{pos, cs, key, chunks.size()});
            pos += cs;
        }
        // Ties are broken by original position, so configurations of the same type keep their
        // order.
        chunks.sort(Comparator.<int[]>comparingInt(c -> c[2]).thenComparingInt(c -> c[3]));
        // Chunks are copied in the new order into a buffer the size of the package body, which is
        // then written back over it.
        byte[] copy = new byte[size - hs];
        int w = 0;
        for (int[] c : chunks) {
            bb.get(c[0], copy, w, c[1]);
            w += c[1];
        }
        bb.put(pkg + hs, copy);
    }

    /**
     * Edits a binary XML in place, walking chunks from after the file header up to the smaller of
     * the declared size and the array length.
     */
    static void fixXml(byte[] data, int a, int b) {
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int pos = bb.getShort(2) & 0xffff;
        int end = Math.min(bb.getInt(4), data.length);
        while (pos + 8 <= end) {
            int type = bb.getShort(pos) & 0xffff;
            int hs = bb.getShort(pos + 2) & 0xffff;
            int size = bb.getInt(pos + 4);
            // A size of zero or less would never advance, so the walk stops.
            if (size <= 0) {
                break;
            }
            // The resource map (0x0180) lists the attr id for each attribute name string; every
            // 4-byte id after its header is swapped.
            if (type == 0x0180) {
                for (int i = pos + hs; i + 4 <= pos + size; i += 4) {
                    bb.putInt(i, swapId(bb.getInt(i), a, b));
                }
            } else if (type == 0x0102) {
                // For a start element, the attribute start offset, attribute size and count are
                // read from the extension after the header; each attribute's typed value sits 12
                // bytes into the attribute.
                int ext = pos + hs;
                int start = bb.getShort(ext + 8) & 0xffff;
                int asize = bb.getShort(ext + 10) & 0xffff;
                int count = bb.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < count; i++) {
                    swapValue(bb, ext + start + i * asize + 12, a, b);
                }
            } else if (type == 0x0104) {
                // A CDATA chunk's typed value follows the header and a 4-byte string index.
                swapValue(bb, pos + hs + 4, a, b);
            }
            pos += size;
        }
    }

    // =====================================================================================
    // 小工具
    // =====================================================================================

    static List<Element> children(Element e) {
        // Copy of the element children only, so callers can remove or rename them while looping.
        List<Element> l = new ArrayList<>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                l.add((Element) c);
            }
        }
        return l;
    }

    /**
     * Serialises the DOM as UTF-8 over the file; no indentation is requested.
     */
    static void writeXml(Document d, Path p) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        try (OutputStream o = new BufferedOutputStream(Files.newOutputStream(p))) {
            t.transform(new DOMSource(d), new StreamResult(o));
        }
    }

    /**
     * Change key of path, size and modification time, or the path plus - when the file does not
     * exist; contents are not hashed.
     */
    static String fileKey(Path p) throws IOException {
        if (!Files.exists(p)) {
            return p + " -";
        }
        return p + " " + Files.size(p) + " " + Files.getLastModifiedTime(p).toMillis();
    }

    /**
     * Key of every directory and file under dir in sorted path order, so added, removed or touched
     * files change it.
     */
    static String treeKey(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return dir + " -";
        }
        StringBuilder sb = new StringBuilder();
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted().collect(Collectors.toList())) {
                sb.append(Files.isDirectory(p) ? p.toString() : fileKey(p)).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Hex SHA-256 of the key text; the stamps store this.
     */
    static String sha(String s) throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte x : h) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /**
     * Returns def when the file does not exist or cannot be read, so a broken stamp just forces a
     * rebuild.
     */
    static String readOr(Path p, String def) {
        try {
            return Files.exists(p) ? Files.readString(p) : def;
        } catch (IOException e) {
            return def;
        }
    }

    /**
     * Deletes bottom-up: in reverse sorted order a path's children come before the path itself.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) {
            return;
        }
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(x);
            }
        }
    }

    /**
     * Elapsed seconds since t0 with one decimal, such as "2.3 s".
     */
    static String ms(long t0) {
        return String.format("%.1f s", (System.nanoTime() - t0) / 1e9);
    }
}
