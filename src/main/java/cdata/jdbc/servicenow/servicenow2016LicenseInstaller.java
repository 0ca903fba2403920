/*
 * Interactive license activation run from the command line. It locates the license file next to
 * the jar or class and prompts for a name, email address and product key. It checks the key
 * locally, downloads license data from the activation URL and writes it out, then verifies the
 * machine key. Each failing stage prints a message and returns, and the final wait for a key press
 * runs on every path out of install.
 */
package cdata.jdbc.servicenow;

import PelvoRia.LicenseBase;
import PelvoRia.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLEncoder;

public class servicenow2016LicenseInstaller extends LicenseBase {
  
  /**
   * Must be set with setResponseReader before install, since every prompt and the closing key
   * press read from it.
   */
  private BufferedReader responseReader = null;
  /**
   * When set, the downloaded lines go here instead of the license file, though the file path is
   * still computed and used for cleanup.
   */
  private Writer licenseWriter = null;

  public void setResponseReader(Reader reader) {
    responseReader = new BufferedReader(reader);
  }

  public void setLicenseWriter(Writer writer) {
    licenseWriter = writer;
  }

  public String getLicenseFile() {
    Class cls = servicenow2016LicenseInstaller.class;
    // This is the resource path of this class file, for example
    // /cdata/jdbc/servicenow/servicenow2016LicenseInstaller.class.
    String path = "/" + cls.getName().replace('.', '/') + ".class";
    String location = cls.getResource(path).getFile();
    int startIndex = 0;
    // Inside a jar the location looks like file:/opt/lib/cdata.jdbc.servicenow.jar!/cdata/..., so
    // the file: prefix is skipped and everything from ! onward is cut. The jar name is then
    // swapped for the .lic name, giving /opt/lib/cdata.jdbc.servicenow.lic.
    if (location.startsWith("file:")) startIndex = 5;
    int endIndex = location.indexOf("!");
    if (endIndex > -1) {
      location = location.substring(startIndex, endIndex).replaceAll("cdata.jdbc.servicenow.jar","cdata.jdbc.servicenow.lic");
    } else {
      // When the class is loaded from a directory, the class path suffix itself is replaced. For
      // example, /build/classes/cdata/jdbc/servicenow/servicenow2016LicenseInstaller.class becomes
      // /build/classes/cdata.jdbc.servicenow.lic.
      location = location.substring(startIndex).replaceAll(path, "/cdata.jdbc.servicenow.lic");
    }
    // Percent escapes in the path, such as %20, are decoded back to their characters.
    return java.net.URLDecoder.decode(location);
  }

  public void install() {
    BufferedReader in = null;
    PrintWriter out = null;
    try {
      File lic;
      // If the class resource cannot be found, the failure is caught here and install ends after
      // printing a message.
      try {
        lic = new File(getLicenseFile());
      } catch (Exception ex) {
        System.out.println(Messages.format("Could not find {0}.jdbc.{1}.jar.", new Object[]{"Acme", "servicenow"}));
        return;
      }
      String prodID = "BNRBV";
      String activationURL = "http://lic.acme.example/lic/?prod=" + prodID;
      String prodUID = "SURBV";
      boolean addBase = false;
      try {
        // The node id goes into the URL first and is also quoted in key-validation error messages.
        String retVal = LicenseBase.LIC_GETNODEID();

        activationURL += appendParam("nodeid", retVal);
        System.out.println("Please enter your name and email address:");
        String name = promptLine("Name");
        String email = promptLine("Email Address");
        System.out.println();
        System.out.println("Please enter your Product Key:");
        System.out.println("  (you may use \"TRIAL\" as the product key to activate a trial license)");
        String key = promptLine("Product Key");
        activationURL += appendParam("name", name);
        activationURL += appendParam("email", email);
        // TRIAL, in any letter case, skips the local key checks and requests a trial activation
        // instead.
        if (key.equalsIgnoreCase("TRIAL")) {
          activationURL += appendParam("a", "itrial");
        } else {
          // Any other key is sent as sno and checked locally before the download. The product UID,
          // key and PK strings are each null-terminated and passed through transformKey or
          // decodeKey before they are compared.
          activationURL += appendParam("sno", key);
          prodUID += (char) 0;
          byte[] prodIDArr = ("" + (char) 0).getBytes();
          byte[] prodUIDArr = prodUID.getBytes();
          String PK = "Apoumtapn6p4alwu";
          PK += (char) 0;
          byte[] pkArr = PK.getBytes();
          decodeKey(pkArr, (byte) prodID.charAt(2), (byte) prodID.charAt(4));
          key += (char) 0;
          byte[] keyArr = key.getBytes();
          transformKey(keyArr, 0);
          key = new String(keyArr);
          transformKey(prodUIDArr, 0);
          prodID = new String(prodUIDArr).trim();
          // This branch applies only when the transformed key starts with byte 88. Keys shorter
          // than 25 bytes, terminator included, are rejected first. Otherwise bytes 19 to 24
          // become the product id array and bytes 1 to 18 the key, followed by a zero byte.
          if (prodIDArr[0] == 0 && keyArr[0] == 88) {
            if (keyArr.length < 25) {
              throw Messages.createException("LicenseException", "You must enter a valid Product Key in order to continue.", new Object[0]);
            }
            prodIDArr = new byte[7];
            System.arraycopy(keyArr, 19, prodIDArr, 0, 6);
            byte[] keyArr2 = new byte[19];
            keyArr2[18] = 0;
            System.arraycopy(keyArr, 1, keyArr2, 0, 18);
            keyArr = keyArr2;
            if (key.length() >= 1) {
              key = key.substring(1);
            }
          }

          // If the transformed key text contains the product UID, the signature check is skipped.
          // Otherwise LIC_VERSIG must return 0, and a nonzero result n is shown as the character
          // 65+n, so a result of 1 shows as B.
          addBase = (key.indexOf(prodID) > -1);
          if (!addBase) {
            int retVal2 = LIC_VERSIG(keyArr, new byte[0], prodIDArr, pkArr);
            if (retVal2 != 0) {
              throw Messages.createException("LicenseException", "Invalid product key [code: {0} nodeid: {1}].", new Object[]{Character.valueOf((char) (65 + retVal2)), retVal});
            }
          }
          activationURL += appendParam("a", "xset");
        }
      } catch (Exception ex) {
        System.out.println(Messages.format("Error validating user input: {0}", new Object[]{ex.getMessage()}));
        System.out.println(Messages.format("Contact {0} for further help.", new Object[]{"support@acme.example"}));
        return;
      }
      try {
        System.out.println();
        System.out.println("Downloading license data...");
        // setup=true is added only to the download request, not to the URL printed for manual
        // activation.
        URL url = new URL(activationURL + appendParam("setup", "true"));
        in = new BufferedReader(new InputStreamReader(url.openStream()));
        if (licenseWriter != null) {
          out = new PrintWriter(licenseWriter);
        } else {
          out = new PrintWriter(new FileWriter(lic));
        }
        String line = null;
        StringBuffer text = new StringBuffer();
        // Each line is written to the target as it arrives and also collected, each preceded by
        // CRLF, for the header check below.
        while ((line = in.readLine()) != null) {
          out.println(line);
          text.append("\r\n");
          text.append(line);
        }
        System.out.println("Verifying license data...");

        // A response without a registry header is an error: the first line is kept, the rest becomes the message
        if ((text.length() > 0) && (text.indexOf("REGEDIT4")) == -1) {
          // Leading whitespace is skipped first. The first line is stored in activationURL so the
          // catch block prints it as the manual activation address.
          int lineStart = 0;
          int lineEnd = 0;
          char current = text.charAt(lineStart);
          while (current == '\r' || current == '\n' || current == '\t' || current == ' ') {
            current = text.charAt(++lineStart);
          }
          lineEnd = lineStart;
          current = text.charAt(lineEnd);
          while (current != '\r' && current != '\n') {
            current = text.charAt(++lineEnd);
          }
          activationURL = text.substring(lineStart, lineEnd);
          while (current == '\r' || current == '\n') {
            current = text.charAt(++lineEnd);
          }
          throw new Exception(text.substring(lineEnd));
        }
      } catch (Exception ex) {
        System.out.println(Messages.format("Error downloading license: {0}", new Object[]{ex.getMessage()}));
        System.out.println(Messages.localize("\r\nPlease try to activate manually by going to:"));
        System.out.println(activationURL);
        System.out.println(Messages.format("Contact {0} for further help.", new Object[]{"support@acme.example"}));
        return;
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException ex) {
          }
        }
        if (out != null) {
          out.flush();
          out.close();
        }
      }

      int[] errorIndex = new int[1];
      try {
        // After a failure, errorIndex[0] is read and shown as the character 65 plus its value, so
        // a value left at 0 reports code A.
        LicenseBase.checkMachineKey(0, null, errorIndex, new String[1], false, new int[1]);

        System.out.println(Messages.localize("License installation succeeded."));
      } catch (Exception ex) {
        char errorCode = (char) (65 + errorIndex[0]);
        System.out.println(Messages.format("License verification failed [code: {0}]. Please try again.", Character.valueOf(errorCode)));
        System.out.println(Messages.format("Contact {0} for further help.", new Object[]{"support@acme.example"}));
        // A failed verification deletes the license file if it exists.
        if (lic.exists()) lic.delete();
      }
    } finally {
      try {
        System.out.println();
        System.out.println("Press any key to exit...");
        // Waits for one character so the console output stays visible before the program exits.
        responseReader.read();
      } catch (IOException ex) {}
    }
  }

  private String promptLine(String prompt) throws IOException {
    System.out.print(prompt + ": ");
    return responseReader.readLine();
  }

  /**
   * Values are URL-encoded as UTF-8, so a space becomes + and @ becomes %40; a null value throws
   * NullPointerException.
   */
  private String appendParam(String name, String value) throws IOException {
    return "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
  }
}
