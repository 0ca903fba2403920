/*
 * Command-line entry point that parses the arguments and handles one informational or license
 * option, printing and returning. When none of those options is present, it runs the driver's own
 * command-line handling. Any exception prints its message and ends the process with status -1.
 */
package cdata.jdbc.servicenow;

import PelvoRia.CommandLine;
import PelvoRia.LicenseBase;
import PelvoRia.ParsedCommandLine;

import java.io.InputStreamReader;

public class ServiceNowDriverMain {
  
  public static void main(String[] args) {
    try {
      ParsedCommandLine cmdLine = CommandLine.parse(args);
      // The checks run in a fixed order, so when several options are given, only the earliest in
      // this order takes effect.
      if (cmdLine.has(CommandLine.NODE_ID)) {
        System.out.println(LicenseBase.LIC_GETNODEID());
        return;
      }
      if (cmdLine.has(CommandLine.BUILD_NUMBER)) {
        System.out.println(6089);
        return;
      }
      if (cmdLine.has(CommandLine.VERSION)) {
        System.out.println("\r\nAcme JDBC Driver for ServiceNow 2016 (Build: 16.0.6089.0)\r\n" +
                           "Copyright (c) 2016 Acme Software, Inc. - All rights reserved.");
        return;
      }
      // The installer reads its prompts and its final key press from standard input.
      if (cmdLine.has(CommandLine.LICENSE)) {
        servicenow2016LicenseInstaller installer = new servicenow2016LicenseInstaller();
        installer.setResponseReader(new InputStreamReader(System.in));
        installer.install();
        return;
      }
      ServiceNowDriver driver = new ServiceNowDriver();
      CommandLine.run(driver, cmdLine, "Acme JDBC Driver For ServiceNow 2016");
    } catch (Exception ex) {
      System.out.println("Error: " + ex.getMessage());
      System.exit(-1);
    }
  }
}
