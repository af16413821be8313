/*
 * Walks the project file API from start to end. It builds a new project in memory and links a
 * script's usergroup to a profile inside a workload. It then saves and closes the project, opens
 * the same path as a second Projectfile and prints each stored part. The second half reads only
 * what the file holds, so a setting that does not survive save and reopen shows up as missing or
 * default in the printout. Objects from the first Projectfile are not used after its close.
 */
import com.velbetia.core.projectfile.Agent;
import com.velbetia.core.projectfile.Attribute;
import com.velbetia.core.projectfile.Bandwidth;
import com.velbetia.core.projectfile.BdlScript;
import com.velbetia.core.projectfile.Browser;
import com.velbetia.core.projectfile.LicenseInfo;
import com.velbetia.core.projectfile.Profile;
import com.velbetia.core.projectfile.Projectfile;
import com.velbetia.core.projectfile.WLUsergroup;
import com.velbetia.core.projectfile.Workload;

/**
 * Makes a project file with a script and its usergroup, an agent, an attribute, a profile with a
 * browser and a bandwidth and a workload with a usergroup, saves it, opens it again and prints
 * what it holds. The browser comes from the presets in the folder CORE_PROGRAMDATA_DIR names.
 * Usage: CORE_PROGRAMDATA_DIR=programdata/ java -Djava.library.path=target/native -cp target/classes example/Example.java FILE
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// The one argument is the project file path; any other count exits with status 2.
		if (args.length != 1) {
			System.err.println("usage: Example FILE");
			System.exit(2);
		}
		// NEW builds the project in memory and names it after the file without its extension; the
		// file itself appears only with the save below.
		Projectfile prj = new Projectfile(args[0], Projectfile.NEW);
		prj.setProjSetting_ProjectDescription("shop checkout under load");
		// addBdlScript returns the script object, and the usergroup is added through it.
		BdlScript script = prj.addBdlScript("checkout.bdf");
		script.addUsergroup("Buyers");
		Agent agent = prj.addAgent("agent-1");
		agent.setMaxVirtualUsers(250);
		// A double value 2.5 with default 1.0 and bounds 0.5 and 10.0 makes this a real-number
		// attribute.
		prj.addAttribute("ThinkTime", 2.5, 1.0, 0.5, 10.0, "seconds between pages");
		prj.setLicenseInfo(new LicenseInfo("demo", "1.0"));
		// The baseline configuration turns on the baseline report and repository writing, which
		// are printed after reopening.
		prj.setDefaultSettings(Projectfile.PROJ_CONFIG_BASELINE);
		prj.addProfile("Shoppers");
		Profile profile = prj.getCurrentProfile();
		Browser browser = profile.getBrowser("Firefox");
		browser.setName(browser.getName());
		browser.setUserAgent(browser.getUserAgent());
		profile.setBandwidth(Bandwidth.BANDWIDTH_ADSL);
		prj.addWorkload("Peak hour", Workload.WORKLOAD_INCREASING, true);
		// The usergroup entry is found by the script, usergroup and profile names added above,
		// which ties the three together inside the workload.
		prj.getWLUsergroup("checkout.bdf", "Buyers", "Shoppers").setWLUgrpSetting_Users(100);
		// The project is saved and closed before the file is reopened as a separate object.
		prj.save();
		prj.close();

		Projectfile again = new Projectfile(args[0], Projectfile.OPEN);
		System.out.println("project:     " + again.getProjSetting_ProjectName()
				+ " (" + again.getProjSetting_ProjectDescription() + ")");
		// The build info is filled in when the project is created, not set by this code.
		System.out.println("created by:  " + again.getProjSetting_BuildInfo());
		for (String name : again.getScriptNames())
			System.out.println("script:      " + name);
		// Agents come as an Enumeration, while scripts come as an array and attributes as a list.
		for (java.util.Enumeration<Agent> e = again.getAgents(); e.hasMoreElements();) {
			Agent a = e.nextElement();
			System.out.println("agent:       " + a.getName() + ", enabled " + a.getAgentEnabled()
					+ ", max users " + a.getMaxVirtualUsers());
		}
		for (Attribute a : again.getAttributes())
			System.out.println("attribute:   " + a.getName() + " = " + a.getValue() + " (" + a.getType()
					+ ", " + a.getLowerbound() + ".." + a.getUpperbound() + ", " + a.getDescription() + ")");
		LicenseInfo info = again.getLicenseInfo();
		System.out.println("license:     " + info.getLicense() + " " + info.getVersion());
		System.out.println("baseline:    report " + again.getProjSetting_RESULTS_Option_GenerateBaselineReport()
				+ ", repository " + again.getProjSetting_RESULTS_Option_WriteToRepository());
		Profile prof = again.getCurrentProfile();
		Bandwidth bw = prof.getBandwidth();
		// The browser is read back as a profile string setting, and the bandwidth gives its
		// preset's rates in bits per second.
		System.out.println("profile:     " + prof.getName() + ", browser "
				+ prof.getSetting_String(Profile.PROFSetting_INTERNET_Browser) + ", bandwidth " + bw.getSpecifier()
				+ " (" + bw.getUpStream() + " bit/s up, " + bw.getDownStream() + " bit/s down)");
		Workload wl = again.getCurrentWorkload();
		// The workload holds the one usergroup set to 100 users above.
		for (java.util.Enumeration<WLUsergroup> e = wl.getWLUsergroups(); e.hasMoreElements();) {
			WLUsergroup g = e.nextElement();
			System.out.println("workload:    " + wl.getName() + ": " + g.getScriptName() + "/" + g.getUsergroupName()
					+ " with profile " + g.getProfileName() + ", " + g.getWLUgrpSetting_Users() + " users");
		}
		again.close();
	}
}
