/*
 * A fixed lookup table from three-digit mobile country code to two-letter country code, filled
 * once by the static initializer when the class is first loaded. Callers read countryByMcc
 * directly, since there is no lookup method. Turning a SIM operator code into a key is left to
 * them, e.g. operator "46000" gives "460", and Integer.parseInt gives 460, which maps to "CN". A
 * code with no entry yields null from get, and several codes share one country.
 */
package cn.dallevan.device;

import java.util.HashMap;
import java.util.Map;

/**
 * Mobile country code (ITU-T E.212, the first three digits of the SIM operator code) to ISO 3166
 * country code, upper case like Locale.getCountry().
 */
public class CountryCodes {

    /**
     * Keys are Integer, so a lookup must pass a number. get("460") compiles because Map.get takes
     * Object, but it always returns null. The HashMap is shared by every reader, and its iteration
     * order follows hashing, not the ascending order the entries are written in.
     */
    public static final Map<Integer, String> countryByMcc = new HashMap<>();

    static {
        // Each row adds four entries in ascending key order. Order has no effect on lookups, but a
        // repeated key replaces the earlier value, so a new code must not duplicate an existing
        // one.
        countryByMcc.put(202, "GR"); countryByMcc.put(204, "NL"); countryByMcc.put(206, "BE"); countryByMcc.put(208, "FR");
        countryByMcc.put(212, "MC"); countryByMcc.put(213, "AD"); countryByMcc.put(214, "ES"); countryByMcc.put(216, "HU");
        countryByMcc.put(218, "BA"); countryByMcc.put(219, "HR"); countryByMcc.put(220, "RS"); countryByMcc.put(221, "XK");
        countryByMcc.put(222, "IT"); countryByMcc.put(225, "VA"); countryByMcc.put(226, "RO"); countryByMcc.put(228, "CH");
        countryByMcc.put(230, "CZ"); countryByMcc.put(231, "SK"); countryByMcc.put(232, "AT"); countryByMcc.put(234, "GB");
        // 235 repeats the value of 234, so going from country back to code is not one-to-one.
        countryByMcc.put(235, "GB"); countryByMcc.put(238, "DK"); countryByMcc.put(240, "SE"); countryByMcc.put(242, "NO");
        countryByMcc.put(244, "FI"); countryByMcc.put(246, "LT"); countryByMcc.put(247, "LV"); countryByMcc.put(248, "EE");
        countryByMcc.put(250, "RU"); countryByMcc.put(255, "UA"); countryByMcc.put(257, "BY"); countryByMcc.put(259, "MD");
        countryByMcc.put(260, "PL"); countryByMcc.put(262, "DE"); countryByMcc.put(266, "GI"); countryByMcc.put(268, "PT");
        countryByMcc.put(270, "LU"); countryByMcc.put(272, "IE"); countryByMcc.put(274, "IS"); countryByMcc.put(276, "AL");
        countryByMcc.put(278, "MT"); countryByMcc.put(280, "CY"); countryByMcc.put(282, "GE"); countryByMcc.put(283, "AM");
        countryByMcc.put(284, "BG"); countryByMcc.put(286, "TR"); countryByMcc.put(288, "FO"); countryByMcc.put(290, "GL");
        countryByMcc.put(292, "SM"); countryByMcc.put(293, "SI"); countryByMcc.put(294, "MK"); countryByMcc.put(295, "LI");
        // 302 is followed by 308 with nothing for 303 to 307. Gaps like this, here and elsewhere
        // in the table, give null on lookup.
        countryByMcc.put(297, "ME"); countryByMcc.put(302, "CA"); countryByMcc.put(308, "PM"); countryByMcc.put(310, "US");
        // 311 through 316 continue 310 with "US", so every code from 310 to 316 resolves to the
        // same country, and 317 has no entry.
        countryByMcc.put(311, "US"); countryByMcc.put(312, "US"); countryByMcc.put(313, "US"); countryByMcc.put(314, "US");
        countryByMcc.put(315, "US"); countryByMcc.put(316, "US"); countryByMcc.put(330, "PR"); countryByMcc.put(332, "VI");
        countryByMcc.put(334, "MX"); countryByMcc.put(338, "JM"); countryByMcc.put(340, "GP"); countryByMcc.put(342, "BB");
        countryByMcc.put(344, "AG"); countryByMcc.put(346, "KY"); countryByMcc.put(348, "VG"); countryByMcc.put(350, "BM");
        countryByMcc.put(352, "GD"); countryByMcc.put(354, "MS"); countryByMcc.put(356, "KN"); countryByMcc.put(358, "LC");
        countryByMcc.put(360, "VC"); countryByMcc.put(362, "CW"); countryByMcc.put(363, "AW"); countryByMcc.put(364, "BS");
        countryByMcc.put(365, "AI"); countryByMcc.put(366, "DM"); countryByMcc.put(368, "CU"); countryByMcc.put(370, "DO");
        countryByMcc.put(372, "HT"); countryByMcc.put(374, "TT"); countryByMcc.put(376, "TC"); countryByMcc.put(400, "AZ");
        // 404, 405 and 406 all map to "IN".
        countryByMcc.put(401, "KZ"); countryByMcc.put(402, "BT"); countryByMcc.put(404, "IN"); countryByMcc.put(405, "IN");
        countryByMcc.put(406, "IN"); countryByMcc.put(410, "PK"); countryByMcc.put(412, "AF"); countryByMcc.put(413, "LK");
        countryByMcc.put(414, "MM"); countryByMcc.put(415, "LB"); countryByMcc.put(416, "JO"); countryByMcc.put(417, "SY");
        countryByMcc.put(418, "IQ"); countryByMcc.put(419, "KW"); countryByMcc.put(420, "SA"); countryByMcc.put(421, "YE");
        countryByMcc.put(422, "OM"); countryByMcc.put(424, "AE"); countryByMcc.put(425, "IL"); countryByMcc.put(426, "BH");
        // 430 and 431 map to "AE", the same value as 424, so three keys lead to it.
        countryByMcc.put(427, "QA"); countryByMcc.put(428, "MN"); countryByMcc.put(429, "NP"); countryByMcc.put(430, "AE");
        countryByMcc.put(431, "AE"); countryByMcc.put(432, "IR"); countryByMcc.put(434, "UZ"); countryByMcc.put(436, "TJ");
        // 440 and 441 both map to "JP".
        countryByMcc.put(437, "KG"); countryByMcc.put(438, "TM"); countryByMcc.put(440, "JP"); countryByMcc.put(441, "JP");
        countryByMcc.put(450, "KR"); countryByMcc.put(452, "VN"); countryByMcc.put(454, "HK"); countryByMcc.put(455, "MO");
        // 460 and 461 both map to "CN"; the worked example in the class comment resolves through
        // 460.
        countryByMcc.put(456, "KH"); countryByMcc.put(457, "LA"); countryByMcc.put(460, "CN"); countryByMcc.put(461, "CN");
        countryByMcc.put(466, "TW"); countryByMcc.put(467, "KP"); countryByMcc.put(470, "BD"); countryByMcc.put(472, "MV");
        countryByMcc.put(502, "MY"); countryByMcc.put(505, "AU"); countryByMcc.put(510, "ID"); countryByMcc.put(514, "TL");
        countryByMcc.put(515, "PH"); countryByMcc.put(520, "TH"); countryByMcc.put(525, "SG"); countryByMcc.put(528, "BN");
        countryByMcc.put(530, "NZ"); countryByMcc.put(536, "NR"); countryByMcc.put(537, "PG"); countryByMcc.put(539, "TO");
        countryByMcc.put(540, "SB"); countryByMcc.put(541, "VU"); countryByMcc.put(542, "FJ"); countryByMcc.put(543, "WF");
        countryByMcc.put(544, "AS"); countryByMcc.put(545, "KI"); countryByMcc.put(546, "NC"); countryByMcc.put(547, "PF");
        countryByMcc.put(548, "CK"); countryByMcc.put(549, "WS"); countryByMcc.put(550, "FM"); countryByMcc.put(551, "MH");
        countryByMcc.put(552, "PW"); countryByMcc.put(553, "TV"); countryByMcc.put(555, "NU"); countryByMcc.put(602, "EG");
        countryByMcc.put(603, "DZ"); countryByMcc.put(604, "MA"); countryByMcc.put(605, "TN"); countryByMcc.put(606, "LY");
        countryByMcc.put(607, "GM"); countryByMcc.put(608, "SN"); countryByMcc.put(609, "MR"); countryByMcc.put(610, "ML");
        countryByMcc.put(611, "GN"); countryByMcc.put(612, "CI"); countryByMcc.put(613, "BF"); countryByMcc.put(614, "NE");
        countryByMcc.put(615, "TG"); countryByMcc.put(616, "BJ"); countryByMcc.put(617, "MU"); countryByMcc.put(618, "LR");
        countryByMcc.put(619, "SL"); countryByMcc.put(620, "GH"); countryByMcc.put(621, "NG"); countryByMcc.put(622, "TD");
        countryByMcc.put(623, "CF"); countryByMcc.put(624, "CM"); countryByMcc.put(625, "CV"); countryByMcc.put(626, "ST");
        countryByMcc.put(627, "GQ"); countryByMcc.put(628, "GA"); countryByMcc.put(629, "CG"); countryByMcc.put(630, "CD");
        countryByMcc.put(631, "AO"); countryByMcc.put(632, "GW"); countryByMcc.put(633, "SC"); countryByMcc.put(634, "SD");
        countryByMcc.put(635, "RW"); countryByMcc.put(636, "ET"); countryByMcc.put(637, "SO"); countryByMcc.put(638, "DJ");
        countryByMcc.put(639, "KE"); countryByMcc.put(640, "TZ"); countryByMcc.put(641, "UG"); countryByMcc.put(642, "BI");
        countryByMcc.put(643, "MZ"); countryByMcc.put(645, "ZM"); countryByMcc.put(646, "MG"); countryByMcc.put(647, "RE");
        countryByMcc.put(648, "ZW"); countryByMcc.put(649, "NA"); countryByMcc.put(650, "MW"); countryByMcc.put(651, "LS");
        countryByMcc.put(652, "BW"); countryByMcc.put(653, "SZ"); countryByMcc.put(654, "KM"); countryByMcc.put(655, "ZA");
        countryByMcc.put(657, "ER"); countryByMcc.put(658, "SH"); countryByMcc.put(659, "SS"); countryByMcc.put(702, "BZ");
        countryByMcc.put(704, "GT"); countryByMcc.put(706, "SV"); countryByMcc.put(708, "HN"); countryByMcc.put(710, "NI");
        countryByMcc.put(712, "CR"); countryByMcc.put(714, "PA"); countryByMcc.put(716, "PE"); countryByMcc.put(722, "AR");
        countryByMcc.put(724, "BR"); countryByMcc.put(730, "CL"); countryByMcc.put(732, "CO"); countryByMcc.put(734, "VE");
        countryByMcc.put(736, "BO"); countryByMcc.put(738, "GY"); countryByMcc.put(740, "EC"); countryByMcc.put(742, "GF");
        // The table ends at 750 and starts at 202, so any code outside that range has no entry.
        countryByMcc.put(744, "PY"); countryByMcc.put(746, "SR"); countryByMcc.put(748, "UY"); countryByMcc.put(750, "FK");
    }
}
