/*
 * Client-side screen for a fire support center block, with per-unit weapon controls on the left
 * and targeting, toggles and status text on the right. Each control's callback only sends an
 * action code and up to three integers to the server through tudursvehiclemod$send and changes no
 * state locally. The displayed state is read back from the handler's tudursvehiclemod$getState
 * compound: tudursvehiclemod$refreshWidgets relabels controls and changes their field_22764 flags
 * at build time and from method_37432, while method_2388 draws text from the same compound.
 * Coordinate fields are re-filled only when the server's relative target changes, so the player's
 * typing survives refreshes.
 */
package com.example.tudursvehiclemod.client.screen;

import com.example.tudursvehiclemod.block.FireSupportCenterBlockEntity;
import com.example.tudursvehiclemod.network.FireSupportActionPayload;
import com.example.tudursvehiclemod.screen.FireSupportScreenHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11908;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_465;
import net.minecraft.class_5481;

@Environment(EnvType.CLIENT)
public class FireSupportScreen extends class_465<FireSupportScreenHandler> {
	private static final int PANEL_COLOR = 0xFFC6C6C6;
	private static final int TEXT_COLOR = 0xFF404040;
	private static final int DIM_COLOR = 0xFF707070;
	private static final int OK_COLOR = 0xFF1E7F1E;
	private static final int WARN_COLOR = 0xFFB02020;
	/**
	 * Right column starts 236 px into the panel and is 116 px wide, so it ends at 352, inside the
	 * 360 px width set in the constructor.
	 */
	private static final int RIGHT_X = 236;
	private static final int RIGHT_WIDTH = 116;
	private final class_4185[] weaponButtons = new class_4185[FireSupportCenterBlockEntity.UNIT_SLOTS];
	private class_4185 modeButton;
	private class_342 relXField;
	private class_342 relYField;
	private class_342 relZField;
	private class_4185 applyButton;
	private class_4185 previousWaypointButton;
	private class_4185 nextWaypointButton;
	private class_4185 arcButton;
	private class_4185 redstoneButton;
	private class_4185 remoteButton;
	private class_4185 activeButton;
	/**
	 * Last relative target copied into the coordinate fields, or null to force the next refresh to
	 * copy the server values again.
	 */
	private int[] shownRelative;

	public FireSupportScreen(FireSupportScreenHandler handler, class_1661 inventory, class_2561 title) {
		super(handler, inventory, title);
		// field_2792 and field_2779 are the panel extent later filled in method_2389; field_2779
		// also caps the message area in method_2388.
		this.field_2792 = 360;
		this.field_2779 = 250;
		this.field_25269 = 8;
		this.field_25270 = 157;
	}

	@Override
	protected void method_25426() {
		super.method_25426();
		int left = this.field_2776;
		int top = this.field_2800;
		// Unit buttons sit 20 px apart starting at top + 17, one pixel above rowY = 18 + unit * 20
		// used for the matching text in method_2388; unit 2, for example, sits at top + 57.
		for (int unit = 0; unit < this.weaponButtons.length; unit++) {
			// The lambda needs an effectively final copy of the loop index so each button sends
			// its own unit number.
			int slotUnit = unit;
			this.weaponButtons[unit] = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> this.tudursvehiclemod$send(FireSupportCenterBlockEntity.ACTION_CYCLE_WEAPON, slotUnit, 0, 0)).method_46434(left + 28, top + 18 - 1 + unit * 20, 92, 18).method_46431());
		}
		int rx = left + RIGHT_X;
		this.modeButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> this.tudursvehiclemod$send(FireSupportCenterBlockEntity.ACTION_CYCLE_MODE, 0, 0, 0)).method_46434(rx, top + 16, RIGHT_WIDTH, 18).method_46431());
		// The three 36 px fields at offsets 0, 40 and 80 end at rx + 116, exactly RIGHT_WIDTH.
		this.relXField = this.tudursvehiclemod$coordinateField(rx, top + 38, "X");
		this.relYField = this.tudursvehiclemod$coordinateField(rx + 40, top + 38, "Y");
		this.relZField = this.tudursvehiclemod$coordinateField(rx + 80, top + 38, "Z");
		this.applyButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.tudursvehiclemod.fire_support.apply"), button -> this.tudursvehiclemod$applyRelative()).method_46434(rx, top + 58, RIGHT_WIDTH, 18).method_46431());
		// The waypoint arrows share the coordinate fields' row at top + 38; refreshWidgets sets
		// field_22764 on the two groups from different modes, RELATIVE and WAYPOINT respectively.
		this.previousWaypointButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> this.tudursvehiclemod$send(FireSupportCenterBlockEntity.ACTION_STEP_WAYPOINT, -1, 0, 0)).method_46434(rx, top + 38, 20, 18).method_46431());
		this.nextWaypointButton = this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> this.tudursvehiclemod$send(FireSupportCenterBlockEntity.ACTION_STEP_WAYPOINT, 1, 0, 0)).method_46434(rx + RIGHT_WIDTH - 20, top + 38, 20, 18).method_46431());
		this.arcButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> this.tudursvehiclemod$send(FireSupportCenterBlockEntity.ACTION_TOGGLE_ARC, 0, 0, 0)).method_46434(rx, top + 102, RIGHT_WIDTH, 18).method_46431());
		this.redstoneButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> this.tudursvehiclemod$send(FireSupportCenterBlockEntity.ACTION_TOGGLE_REDSTONE, 0, 0, 0)).method_46434(rx, top + 122, RIGHT_WIDTH, 18).method_46431());
		this.remoteButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> this.tudursvehiclemod$send(FireSupportCenterBlockEntity.ACTION_TOGGLE_REMOTE, 0, 0, 0)).method_46434(rx, top + 142, RIGHT_WIDTH, 18).method_46431());
		this.activeButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> this.tudursvehiclemod$send(FireSupportCenterBlockEntity.ACTION_TOGGLE_ACTIVE, 0, 0, 0)).method_46434(rx, top + 164, RIGHT_WIDTH, 20).method_46431());
		// Resetting here means a rebuilt screen copies the server target into the new, empty
		// fields on the following refresh.
		this.shownRelative = null;
		this.tudursvehiclemod$refreshWidgets();
	}

	private class_342 tudursvehiclemod$coordinateField(int x, int y, String axis) {
		class_342 field = new class_342(this.field_22793, x, y, 36, 16, class_2561.method_43470(axis));
		field.method_1880(6);
		// Accepts an optional minus sign and up to five digits, so "-12345" fits the six-character
		// limit; an empty string or a lone "-" is also allowed while typing.
		field.method_1890(text -> text.isEmpty() || text.equals("-") || text.matches("-?\\d{1,5}"));
		field.method_47404(class_2561.method_43470(axis).method_27692(class_124.field_1063));
		return this.method_37063(field);
	}

	/**
	 * Sends ACTION_SET_RELATIVE only when all three fields parse; an empty or "-" field throws
	 * NumberFormatException and the whole send is dropped silently.
	 */
	private void tudursvehiclemod$applyRelative() {
		try {
			int x = Integer.parseInt(this.relXField.method_1882().trim());
			int y = Integer.parseInt(this.relYField.method_1882().trim());
			int z = Integer.parseInt(this.relZField.method_1882().trim());
			this.tudursvehiclemod$send(FireSupportCenterBlockEntity.ACTION_SET_RELATIVE, x, y, z);
		} catch (NumberFormatException ignored) {
		}
	}

	// Action codes: 0 active, 1 mode, 2 relative target, 3 waypoint step, 4 arc, 5 redstone, 6 remote, 7 unit weapon.
	private void tudursvehiclemod$send(int action, int a, int b, int c) {
		// With no block position from the handler, the action is not sent at all.
		class_2338 pos = this.field_2797.tudursvehiclemod$getBlockPos();
		if (pos != null) ClientPlayNetworking.send(new FireSupportActionPayload(pos, action, a, b, c));
	}

	@Override
	protected void method_37432() {
		super.method_37432();
		// Refreshing on every call keeps labels and field_22764 flags in step with state pushed
		// from the server.
		this.tudursvehiclemod$refreshWidgets();
	}

	private void tudursvehiclemod$refreshWidgets() {
		class_2487 state = this.field_2797.tudursvehiclemod$getState();
		class_2499 units = state.method_68569("Units");
		for (int unit = 0; unit < this.weaponButtons.length; unit++) {
			// Slots beyond the end of the Units list get an empty entry, so their button's
			// field_22764 is false and its label falls back to weapon_auto.
			class_2487 entry = unit < units.size() ? units.method_68582(unit) : new class_2487();
			boolean linked = !entry.method_68564("Name", "").isEmpty();
			String weapon = entry.method_68564("Weapon", "");
			this.weaponButtons[unit].field_22764 = linked;
			// Weapon names are clipped to 84 px, below the 92 px button width.
			this.weaponButtons[unit].method_25355(weapon.isEmpty() ? class_2561.method_43471("gui.tudursvehiclemod.fire_support.weapon_auto") : class_2561.method_43470(this.tudursvehiclemod$trim(weapon, 84)));
		}
		// Mode defaults to RELATIVE and is lowercased into the translation key, so "WAYPOINT"
		// selects the key ending in mode.waypoint.
		String mode = state.method_68564("Mode", FireSupportCenterBlockEntity.TargetMode.RELATIVE.name());
		this.modeButton.method_25355(class_2561.method_43471("gui.tudursvehiclemod.fire_support.mode." + mode.toLowerCase(Locale.ROOT)));
		boolean relative = FireSupportCenterBlockEntity.TargetMode.RELATIVE.name().equals(mode);
		boolean waypoint = FireSupportCenterBlockEntity.TargetMode.WAYPOINT.name().equals(mode);
		this.relXField.field_22764 = relative;
		this.relYField.field_22764 = relative;
		this.relZField.field_22764 = relative;
		this.applyButton.field_22764 = relative;
		this.previousWaypointButton.field_22764 = waypoint;
		this.nextWaypointButton.field_22764 = waypoint;
		// RelZ falls back to 64 while RelX and RelY fall back to 0, but these defaults are never
		// copied because the block below requires RelX to be present.
		int[] serverRelative = new int[]{state.method_68083("RelX", 0), state.method_68083("RelY", 0), state.method_68083("RelZ", 64)};
		// Only a changed server value overwrites the fields; otherwise text the player is editing
		// would be replaced on every refresh.
		if (state.method_10545("RelX") && (this.shownRelative == null || !Arrays.equals(shownRelative, serverRelative))) {
			this.shownRelative = serverRelative;
			this.relXField.method_1852(Integer.toString(serverRelative[0]));
			this.relYField.method_1852(Integer.toString(serverRelative[1]));
			this.relZField.method_1852(Integer.toString(serverRelative[2]));
		}
		this.arcButton.method_25355(class_2561.method_43471(state.method_68566("HighArc", false) ? "gui.tudursvehiclemod.fire_support.arc_high" : "gui.tudursvehiclemod.fire_support.arc_low"));
		this.redstoneButton.method_25355(class_2561.method_43471(state.method_68566("Redstone", false) ? "gui.tudursvehiclemod.fire_support.redstone_on" : "gui.tudursvehiclemod.fire_support.redstone_off"));
		this.remoteButton.method_25355(class_2561.method_43471(state.method_68566("Remote", false) ? "gui.tudursvehiclemod.fire_support.remote_on" : "gui.tudursvehiclemod.fire_support.remote_off"));
		this.activeButton.method_25355(class_2561.method_43471(state.method_68566("Active", false) ? "gui.tudursvehiclemod.fire_support.active_on" : "gui.tudursvehiclemod.fire_support.active_off"));
	}

	@Override
	protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
		int left = this.field_2776;
		int top = this.field_2800;
		context.method_25294(left, top, left + this.field_2792, top + this.field_2779, PANEL_COLOR);
		// One-pixel divider drawn 4 px left of the right column, inset 4 px from the top and
		// bottom edges.
		context.method_25294(left + RIGHT_X - 4, top + 4, left + RIGHT_X - 3, top + this.field_2779 - 4, 0xFF9A9A9A);
		for (int unit = 0; unit < FireSupportCenterBlockEntity.UNIT_SLOTS; unit++) SlotGrid.drawSlot(context, left + FireSupportScreenHandler.UNIT_SLOT_X, top + FireSupportScreenHandler.UNIT_SLOT_Y + unit * FireSupportScreenHandler.UNIT_SLOT_SPACING);
		SlotGrid.drawSlot(context, left + FireSupportScreenHandler.BOOK_SLOT_X, top + FireSupportScreenHandler.BOOK_SLOT_Y);
		SlotGrid.drawPlayerInventoryGrid(context, left, top + FireSupportScreenHandler.INVENTORY_Y, top + FireSupportScreenHandler.HOTBAR_Y);
	}

	@Override
	protected void method_2388(class_332 context, int mouseX, int mouseY) {
		super.method_2388(context, mouseX, mouseY);
		class_2487 state = this.field_2797.tudursvehiclemod$getState();
		class_2499 units = state.method_68569("Units");
		for (int unit = 0; unit < FireSupportCenterBlockEntity.UNIT_SLOTS; unit++) {
			class_2487 entry = unit < units.size() ? units.method_68582(unit) : new class_2487();
			int rowY = 18 + unit * 20;
			String name = entry.method_68564("Name", "");
			if (name.isEmpty()) {
				context.method_51439(this.field_22793, class_2561.method_43471("gui.tudursvehiclemod.fire_support.unit_empty"), 28, rowY + 4, DIM_COLOR, false);
				continue;
			}
			// Unknown or empty status names fall back to UnitStatus.EMPTY through
			// tudursvehiclemod$status.
			FireSupportCenterBlockEntity.UnitStatus status = this.tudursvehiclemod$status(entry.method_68564("Status", ""));
			context.method_51439(this.field_22793, class_2561.method_43470(this.tudursvehiclemod$trim(name, 106)), 124, rowY - 1, TEXT_COLOR, false);
			// Firing-capable units get OK_COLOR, warning states WARN_COLOR, anything else
			// DIM_COLOR.
			int color = status.canFire() ? OK_COLOR : status.isWarning() ? WARN_COLOR : DIM_COLOR;
			context.method_51439(this.field_22793, class_2561.method_43471(status.translationKey()), 124, rowY + 8, color, false);
		}
		context.method_51439(this.field_22793, class_2561.method_43471("gui.tudursvehiclemod.fire_support.book"), 28, 146, TEXT_COLOR, false);

		context.method_51439(this.field_22793, class_2561.method_43471("gui.tudursvehiclemod.fire_support.target_header"), RIGHT_X, 6, TEXT_COLOR, false);
		// Unlike refreshWidgets, a missing Mode defaults to "", so neither the waypoint nor the
		// designator text is drawn.
		String mode = state.method_68564("Mode", "");
		if (FireSupportCenterBlockEntity.TargetMode.WAYPOINT.name().equals(mode)) {
			int count = state.method_68083("WaypointCount", 0);
			// WaypointIndex is zero-based, so index 0 with count 3 is shown as 1 of 3.
			class_2561 label = count == 0 ? class_2561.method_43471("gui.tudursvehiclemod.fire_support.no_waypoints") : class_2561.method_43469("gui.tudursvehiclemod.fire_support.waypoint", state.method_68083("WaypointIndex", 0) + 1, count);
			context.method_27534(this.field_22793, label, RIGHT_X + RIGHT_WIDTH / 2, 43, 0xFFFFFFFF);
		} else if (FireSupportCenterBlockEntity.TargetMode.DESIGNATOR.name().equals(mode)) context.method_51440(this.field_22793, class_2561.method_43471("gui.tudursvehiclemod.fire_support.designator_hint"), RIGHT_X, 40, RIGHT_WIDTH, DIM_COLOR, false);
		// The target line is drawn only for an array of exactly three values; an absent or
		// differently sized array shows no_target in WARN_COLOR.
		int[] target = state.method_10561("Target").orElse(null);
		if (target != null && target.length == 3) {
			context.method_51439(this.field_22793, class_2561.method_43469("gui.tudursvehiclemod.fire_support.target", target[0], target[1], target[2]), RIGHT_X, 80, TEXT_COLOR, false);
			context.method_51439(this.field_22793, class_2561.method_43469("gui.tudursvehiclemod.fire_support.distance", state.method_68083("TargetDistance", 0)), RIGHT_X, 90, TEXT_COLOR, false);
		} else context.method_51439(this.field_22793, class_2561.method_43471("gui.tudursvehiclemod.fire_support.no_target"), RIGHT_X, 80, WARN_COLOR, false);
		String messageKey = state.method_68564("MessageKey", "");
		if (messageKey.isEmpty()) return;
		// Message lines start at y 190 and step 10 px while y stays at most field_2779 - 10, which
		// is 240 with the constructor's 250, so at most six lines fit.
		int y = 190;
		for (class_5481 line : this.field_22793.method_1728(class_2561.method_43471(messageKey), RIGHT_WIDTH)) {
			if (y > this.field_2779 - 10) break;
			context.method_51430(this.field_22793, line, RIGHT_X, y, TEXT_COLOR, false);
			y += 10;
		}
		class_2499 args = state.method_68569("MessageArgs");
		// Argument details share the same remaining line budget as the message and stop as soon as
		// it runs out.
		for (int i = 0; i < args.size() && y <= this.field_2779 - 10; i++) {
			class_2561 detail = FireSupportCenterBlockEntity.tudursvehiclemod$problemText(args.method_68577(i, ""));
			for (class_5481 line : this.field_22793.method_1728(detail, RIGHT_WIDTH)) {
				if (y > this.field_2779 - 10) break;
				context.method_51430(this.field_22793, line, RIGHT_X, y, WARN_COLOR, false);
				y += 10;
			}
		}
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);
		this.method_2380(context, mouseX, mouseY);
	}

	/**
	 * Maps a stored status name to its enum constant, catching IllegalArgumentException so bad or
	 * empty names yield EMPTY instead of failing the draw.
	 */
	private FireSupportCenterBlockEntity.UnitStatus tudursvehiclemod$status(String name) {
		try {
			return FireSupportCenterBlockEntity.UnitStatus.valueOf(name);
		} catch (IllegalArgumentException ignored) {
			return FireSupportCenterBlockEntity.UnitStatus.EMPTY;
		}
	}

	private String tudursvehiclemod$trim(String text, int width) {
		// Returns text unchanged when method_1727 of it is at most width; otherwise keeps the
		// method_27523 result for width minus the width of "...", so the appended "..." stays
		// within the same budget.
		if (this.field_22793.method_1727(text) <= width) return text;
		return this.field_22793.method_27523(text, width - this.field_22793.method_1727("...")) + "...";
	}

	@Override
	public boolean method_25404(class_11908 input) {
		// Only the first field for which both method_25370 and field_22764 hold handles the key;
		// if none does, the input goes to super.
		for (class_342 field : List.of(this.relXField, this.relYField, this.relZField)) {
			if (!field.method_25370() || !field.field_22764) continue;
			// Key code 256 goes to super, while 257 and 335 submit all three coordinates; any
			// other key goes to the field and is reported as handled.
			if (input.comp_4795() == 256) return super.method_25404(input);
			if (input.comp_4795() == 257 || input.comp_4795() == 335) this.tudursvehiclemod$applyRelative();
			else field.method_25404(input);
			return true;
		}
		return super.method_25404(input);
	}
}
