/*
 * Stand-in for HP's HpToolsLauncher.exe, the Windows program that runs ALM test sets on a lab host (see README).
 * bin/HpToolsLauncher.exe runs it as "HpToolsLauncher.exe -paramfile <file>". It reads the properties file that
 * ALMExecutionInstance writes, logs in to the ALM stand-in with almPassword, decrypted with the key that the plugin
 * puts in this process's environment variable ALM_PASSWORD_KEY, has it run TestSet1 on almRunHost, prints the
 * progress, and writes the JUnit report to resultsFilename. It runs with the plain JDK only.
 */
package hpalm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HpToolsLauncher {

    // the key that the plugin's ALMPasswordEncryption encrypts almPassword with, handed in the environment
    private static final String KEY_VARIABLE = "ALM_PASSWORD_KEY";
    private static final DateTimeFormatter LOG_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    public static void main(String[] args) throws Exception {
        if (args.length != 2 || !"-paramfile".equals(args[0])) {
            System.out.println("Usage: HpToolsLauncher.exe -paramfile <file>");
            System.exit(2);
        }
        Properties params = new Properties();
        try (InputStream in = new FileInputStream(args[1])) {
            params.load(in);
        }
        System.exit(run(params));
    }

    private static int run(Properties params) throws Exception {
        String server = params.getProperty("almServerUrl");
        String user = params.getProperty("almUserName");
        String testSet = params.getProperty("TestSet1");
        System.out.println("\"Started...\"");
        System.out.println("Timeout is set to: " + params.getProperty("almTimeout"));
        System.out.println("Run mode is set to: " + params.getProperty("almRunMode"));

        String authorization;
        try {
            authorization = "Basic " + Base64.getEncoder().encodeToString(
                    (user + ":" + decrypt(params.getProperty("almPassword"))).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | RuntimeException e) {
            System.out.println("Failed to log in to ALM: almPassword is not encrypted with the plugin's key");
            return 2;
        }
        if (get(server + "/authentication-point/authenticate", authorization).getResponseCode() != 200) {
            System.out.println(String.format("Failed to log in to ALM at %s as %s", server, user));
            return 2;
        }
        HttpURLConnection plan = get(String.format("%s/rest/domains/%s/projects/%s/test-set-runs?path=%s&host=%s", server,
                encode(params.getProperty("almDomain")), encode(params.getProperty("almProject")), encode(testSet),
                encode(params.getProperty("almRunHost", ""))), authorization);
        if (plan.getResponseCode() != 200) {
            System.out.println(String.format("Failed to run [%s]: %s", testSet, read(plan.getErrorStream()).trim()));
            return 3;
        }

        System.out.println("Starting test set execution");
        Document report = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element testSuites = report.createElement("testsuites");
        report.appendChild(testSuites);
        Map<String, Element> suitesBySet = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String line : read(plan.getInputStream()).split("\n")) {
            if (line.isEmpty()) {
                continue;
            }
            String[] test = line.split("\t", 4);
            String name = test[0];
            String outcome = test[1];
            String shortName = name.substring(name.lastIndexOf('\\') + 1);
            System.out.println("Running test: " + name);
            String started = LocalDateTime.now().format(LOG_TIME);
            // This stub does not run the test. It waits for the number of seconds the server lists
            // for it, then reports the outcome the server gave. The real launcher runs the test
            // set on the lab host.
            Thread.sleep(Long.parseLong(test[2]) * 1000L);
            String ended = LocalDateTime.now().format(LOG_TIME);

            Element testCase = report.createElement("testcase");
            testCase.setAttribute("name", name);
            testCase.setAttribute("status", outcome);
            testCase.setAttribute("time", test[2]);
            if (!"pass".equals(outcome)) {
                Element problem = report.createElement("fail".equals(outcome) ? "failure" : "error");
                problem.setAttribute("message", test[3]);
                testCase.appendChild(problem);
            }
            Element systemOut = report.createElement("system-out");
            systemOut.setTextContent(String.format("%s Running: %s%n%s Test complete: %s%n", started, shortName, ended, shortName));
            testCase.appendChild(systemOut);
            String setName = name.substring(0, name.lastIndexOf('\\'));
            suitesBySet.computeIfAbsent(setName, set -> {
                Element suite = report.createElement("testsuite");
                suite.setAttribute("name", set);
                testSuites.appendChild(suite);
                return suite;
            }).appendChild(testCase);
            counts.merge(outcome, 1, Integer::sum);
        }
        int total = counts.values().stream().mapToInt(Integer::intValue).sum();
        int passed = counts.getOrDefault("pass", 0);
        System.out.println(String.format("Run status: Job %s, total tests: %d, succeeded: %d, failures: %d, errors: %d",
                passed == total ? "succeeded" : "failed", total, passed,
                counts.getOrDefault("fail", 0), counts.getOrDefault("error", 0)));

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(report), new StreamResult(new File(params.getProperty("resultsFilename"))));
        return passed == total ? 0 : 1;
    }

    private static String decrypt(String encrypted) throws GeneralSecurityException {
        byte[] bytes = Base64.getDecoder().decode(encrypted);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] key = Base64.getDecoder().decode(System.getenv(KEY_VARIABLE));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, bytes, 0, 12));
        return new String(cipher.doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
    }

    private static HttpURLConnection get(String url, String authorization) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", authorization);
        return connection;
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }
}
