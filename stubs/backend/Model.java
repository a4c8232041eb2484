// Stands in for the app's backend (part of backend.BackendServer): the records it keeps. Field
// names are the JSON names the app reads; transient fields stay on the server.
package backend;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Plain records for the stub backend: enterprises, users with permission lists, freezers with
 * status, location, address, alarm rule and generated readings, check records, notifications and
 * pictures. User.has scans the permission list for a code. Status.normal needs power, online,
 * location and temperature each to have a "-" description or a value of 1. Fail carries a numeric
 * code with its message.
 */
final class Model {

	private Model() {
	}

	static class Enterprise {
		long id;
		String name;
		String logo;
		transient String dealer, dealer_contact;
	}

	static class Permission {
		long id;
		int code;
		String description;
	}

	static class User {
		long id;
		String username, mobile, real_name;
		boolean is_super, register_user;
		Enterprise enterprise;
		List<Permission> permissions = new ArrayList<Permission>();
		transient String password;
		transient String channel_id, baidu_user_id;
		transient Integer remind_switch, remind_interval;
		transient String remind_week;
		transient Set<Long> read = new HashSet<Long>();

		boolean has(int code) {
			for (Permission p : permissions)
				if (p.code == code) return true;
			return false;
		}
	}

	static class Status {
		long id, device_id;
		Integer power, temperature, location, online, use, temperature_pointer, gprs, gps;
		String power_desc, temperature_desc, location_desc, online_desc, use_desc, temperature_pointer_desc;

		/** The app's rule (Status.xxxOK()): a description of "-" or a value of 1 is fine. */
		boolean normal() {
			return ok(power_desc, power) && ok(online_desc, online) && ok(location_desc, location)
					&& ok(temperature_desc, temperature);
		}

		private static boolean ok(String desc, Integer value) {
			return "-".equals(desc) || value != null && value == 1;
		}
	}

	static class Location {
		long id, device_id;
		Double latitude, longitude;
	}

	static class Address {
		long id, device_id;
		String address, manual_address;
	}

	static class AlermRule {
		long id, device_id;
		long distance;
		int max_temperature, min_temperature;
	}

	static class Malfunction {
		long id, device_id;
		String device_status, handle, remark;
		Date created_at;
	}

	static class Device {
		Long id, user_id, enterprise_id, group_id;
		String assets_num, sn, rfid, imei, imsi, sim_num, model_num, manufacturer, category, shop, contact,
				contact_mobile, dealer, dealer_contact, province_code, city_code, district_code, expiration,
				check_proportion, check_frequency, current_temperature_desc;
		Integer check_required, order, check_limit, check_num, current_temperature;
		Date registered_time, last_check_time, in_depot_time, out_depot_time;
		Status status;
		Location location;
		AlermRule alerm_rule;
		Address address;
		List<Malfunction> malfunctions = new ArrayList<Malfunction>();
		transient String state;
		transient List<TemperatureRecord> temperatures = new ArrayList<TemperatureRecord>();
		transient List<PowerRecord> powers = new ArrayList<PowerRecord>();
		transient List<LocationRecord> locations = new ArrayList<LocationRecord>();
	}

	static class Rec {
		Date created_at;
	}

	static class TemperatureRecord extends Rec {
		int temperature;
	}

	static class PowerRecord extends Rec {
		int status;
	}

	static class LocationRecord extends Rec {
		double latitude, longitude;
	}

	static class CheckRecord {
		long id;
		Date check_time;
		String assets_num, auto_address, manual_address, remark, shop, username, mobile, dealer, dealer_contact;
		double longitude, latitude;
		List<String> pictures = new ArrayList<String>();
		Device device;
		User user;
	}

	static class Notification {
		long id;
		int category;
		Date created_at;
		String from, content;
		Device device;
		transient Long enterprise_id;
	}

	static class Picture {
		long id, user_id;
		boolean used;
	}

	/** A failure envelope: code and the readable message the app shows. */
	static class Fail extends Exception {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
