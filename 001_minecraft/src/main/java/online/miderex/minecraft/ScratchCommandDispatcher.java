/*
 * Turns text messages from a WebSocket into Minecraft world actions. Each message may be wrapped
 * as request:<id>:<command>; it is parsed into a name and an argument string on the caller's
 * thread, then handed to server.execute, so world access runs on the server thread. A switch
 * routes each name to a handler that splits comma-separated arguments and reads or changes the
 * overworld; the handler returns null for plain success or a reply string, and a thrown exception
 * becomes an error reply. Two kinds of state are shared between commands: the UUID of one "agent"
 * entity that the summon, skin, move, rotate and ability commands act on, and one copied block
 * region that paste reuses. Forward jumps go through a shared daemon scheduler, which posts the
 * landing back to the server thread 450 ms later.
 */
package online.miderex.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.DragonFireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.java_websocket.WebSocket;

/** Parses Scratch-safe command messages and executes them on Minecraft's server thread. */
final class ScratchCommandDispatcher {
	/**
	 * Upper bound on block volume for one fill and for one copy. 32768 is 32*32*32, so a copy that
	 * passes the 32-per-axis check also stays within it.
	 */
	private static final int MAX_FILL_BLOCKS = 32768;
	/**
	 * Upper bound on the number of encoded sub-commands in one batch.execute message. It is
	 * checked before any of them runs.
	 */
	private static final int MAX_BATCH_COMMANDS = 256;
	/**
	 * Half the footprint width used by canAgentOccupy. The test box is 0.6 wide and 1.8 tall
	 * whatever the agent's real size.
	 */
	private static final double AGENT_COLLISION_HALF_WIDTH = 0.3;
	private static final double AGENT_COLLISION_HEIGHT = 1.8;
	/**
	 * Entity type ids that get setNoGravity(true) when they become the agent, so they keep their
	 * height instead of falling.
	 */
	private static final Set<String> HOVERING_AGENT_TYPES = Set.of(
		"minecraft:allay", "minecraft:bat", "minecraft:bee", "minecraft:blaze",
		"minecraft:ender_dragon", "minecraft:ghast", "minecraft:parrot",
		"minecraft:phantom", "minecraft:vex", "minecraft:wither");
	/**
	 * One daemon thread shared by every dispatcher instance. It only waits out the jump delay and
	 * then posts work back to the server thread, so it does not touch the world itself. As a
	 * daemon it does not keep the JVM alive at shutdown.
	 */
	private static final ScheduledExecutorService JUMP_LANDING_SCHEDULER = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "miderex-agent-jump");
		thread.setDaemon(true);
		return thread;
	});

	private final MinecraftServer server;
	/**
	 * Receives the connection and the full reply text, including any response:<id>: prefix that
	 * sendResponse adds.
	 */
	private final BiConsumer<WebSocket, String> responseSender;
	/**
	 * UUID of the current agent, or null until the first summon. replaceAgent overwrites it, and
	 * agent() resolves it against the overworld on each use.
	 */
	private UUID agentId;
	/**
	 * Last region captured by copyBlocks; its size is in copiedBlockSize. Both are set together,
	 * pasteBlocks requires both, and a new copy replaces the previous one.
	 */
	private StructureTemplate copiedBlocks;
	private Vec3i copiedBlockSize;

	ScratchCommandDispatcher(MinecraftServer server, BiConsumer<WebSocket, String> responseSender) {
		this.server = server;
		this.responseSender = responseSender;
	}

	/**
	 * Runs on the calling thread. It validates framing and parses the command text, answers
	 * malformed input directly, and only queues execution onto the server thread. Example:
	 * "request:a1:world.setBlock(1,2,3,stone)" gives request id "a1" and command text
	 * "world.setBlock(1,2,3,stone)". A message without the prefix has no id, so its reply is sent
	 * unwrapped.
	 */
	void dispatch(WebSocket connection, String rawMessage) {
		String requestId = null;
		String commandText = rawMessage;
		// A null message skips this block and reaches ParsedCommand.parse, which returns null, so
		// the reply is error:invalid_command.
		if (rawMessage != null && rawMessage.startsWith("request:")) {
			// The id ends at the first colon after the prefix, so the command text that follows
			// may itself contain colons.
			int separator = rawMessage.indexOf(':', "request:".length());
			if (separator < 0) {
				// Sent straight through responseSender without a response: prefix, because no id
				// could be extracted.
				responseSender.accept(connection, "error:invalid_request");
				return;
			}

			requestId = rawMessage.substring("request:".length(), separator);
			// Ids are 1 to 64 letters, digits, '_' or '-'. An empty id, as in "request::cmd",
			// fails here because of the {1,64} bound.
			if (!requestId.matches("[A-Za-z0-9_-]{1,64}")) {
				responseSender.accept(connection, "error:invalid_request_id");
				return;
			}
			commandText = rawMessage.substring(separator + 1);
		}

		final ParsedCommand parsed = ParsedCommand.parse(commandText);
		if (parsed == null) {
			sendResponse(connection, requestId, "error:invalid_command");
			return;
		}

		// Copied into an effectively final local so the lambda below can capture it.
		final String responseRequestId = requestId;
		// Parsing is already done, so only execution waits for the server thread. execute runs
		// later, in the order the server takes its queued tasks.
		server.execute(() -> execute(connection, parsed, responseRequestId));
	}

	/**
	 * Sends a reply when the command produced one or when the client sent a request id. A null
	 * result with an id becomes "ok"; a null result without an id sends nothing. Any exception,
	 * including one raised by a batch sub-command, becomes error:<name>:<message>, with line
	 * breaks replaced so the reply stays on one line.
	 */
	private void execute(WebSocket connection, ParsedCommand command, String requestId) {
		try {
			String response = executeCommand(connection, command);
			if (requestId != null || response != null) {
				sendResponse(connection, requestId, response == null ? "ok" : response);
			}
		} catch (Exception exception) {
			MiderexMinecraftScratchMod.LOGGER.warn("Scratch command failed: {}", command.name(), exception);
			sendResponse(connection, requestId, "error:" + command.name() + ":" + sanitize(exception.getMessage()));
		}
	}

	/**
	 * Maps each command name to its handler. Handlers return null for plain success, a reply
	 * string for data, or an "error:..." string for soft failures, and throw for hard ones.
	 * Unknown names do not throw; they reply error:unsupported_command:<name>.
	 */
	private String executeCommand(WebSocket connection, ParsedCommand command) {
		return switch (command.name()) {
			case "batch.execute" -> executeBatch(connection, command.arguments());
			case "world.getPlayerIds" -> playerIds();
			case "entity.getPos" -> entityPosition();
			case "player.getPos" -> playerPosition();
			case "entity.setPos" -> setPlayerPosition(command.arguments());
			case "agent.getPos" -> agentPosition();
			case "agent.summon" -> summonAgent(command.arguments());
			case "agent.move" -> moveAgent(command.arguments());
			case "agent.stepForward" -> moveAgentForward(false);
			case "agent.jumpForward" -> moveAgentForward(true);
			case "agent.rotate" -> rotateAgent(command.arguments());
			case "agent.useAbility" -> useAgentAbility(command.arguments());
			case "agent.setPos" -> setAgentPosition(command.arguments());
			case "agent.setSkin" -> setAgentSkin(command.arguments());
			case "world.getBlockWithData" -> getBlock(command.arguments());
			case "world.clearChest" -> clearChest(command.arguments());
			case "world.setChestItem" -> setChestItem(command.arguments());
			case "world.addChestItem" -> addChestItem(command.arguments());
			case "world.spawnParticle" -> spawnParticle(command.arguments());
			case "game.title" -> showTitle(command.arguments());
			case "game.actionbar" -> showActionbar(command.arguments());
			case "world.setBlock" -> setBlock(command.arguments());
			case "world.setBlocks" -> setBlocks(command.arguments());
			case "world.copyBlocks" -> copyBlocks(command.arguments());
			case "world.pasteBlocks" -> pasteBlocks(command.arguments());
			case "world.spawnEntity" -> spawnEntity(command.arguments());
			case "world.changeWeather" -> changeWeather(command.arguments());
			case "world.changeGameMode" -> changeGameMode(command.arguments());
			case "world.changeDifficulty" -> changeDifficulty(command.arguments());
			case "world.setTime" -> setTime(command.arguments());
			case "world.setDaylightCycle" -> setDaylightCycle(command.arguments());
			case "chat.post" -> postChat(connection, command.arguments());
			case "giveEnchant" -> giveEnchant(command.arguments());
			case "player.clearInventory" -> clearPlayerInventory(command.arguments());
			case "player.giveItem" -> givePlayerItem(command.arguments());
			case "server.execute" -> executeMinecraftCommand(command.arguments());
			default -> "error:unsupported_command:" + command.name();
		};
	}

	/**
	 * Each comma-separated entry is URL-safe Base64 of a full command text such as
	 * "world.setBlock(0,64,0,stone)". Entries are decoded as UTF-8 and run in order within one
	 * server task. The first invalid entry, nested batch, thrown error or "error:" reply stops the
	 * batch by throwing, and commands already run stay applied.
	 */
	private String executeBatch(WebSocket connection, String arguments) {
		// An empty or blank argument list does nothing, instead of being treated as one empty
		// command.
		if (arguments.isBlank()) {
			return null;
		}

		// The -1 limit keeps trailing empty entries, so "a," counts as two entries, and the empty
		// one fails to parse.
		String[] encodedCommands = arguments.split(",", -1);
		if (encodedCommands.length > MAX_BATCH_COMMANDS) {
			throw new IllegalArgumentException("Batch is limited to " + MAX_BATCH_COMMANDS + " commands");
		}

		for (String encoded : encodedCommands) {
			// Text that is not valid URL-safe Base64 makes the decoder throw
			// IllegalArgumentException, which ends the batch like any other failure.
			String decoded = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
			ParsedCommand parsed = ParsedCommand.parse(decoded);
			// Nested batches are refused, so one batch runs at most MAX_BATCH_COMMANDS commands.
			if (parsed == null || "batch.execute".equals(parsed.name())) {
				throw new IllegalArgumentException("Batch contains an invalid command");
			}

			// Sub-commands go through executeCommand, not execute, so their data replies such as
			// "copied:..." are dropped and nothing is sent per entry. A chat.post inside still
			// sends its own chat echo.
			String response = executeCommand(connection, parsed);
			if (response != null && response.startsWith("error:")) {
				throw new IllegalArgumentException(response);
			}
		}

		return null;
	}

	/**
	 * Wraps the reply as response:<id>:<reply> only when the request carried an id.
	 */
	private void sendResponse(WebSocket connection, String requestId, String response) {
		responseSender.accept(connection, requestId == null ? response : "response:" + requestId + ":" + response);
	}

	/**
	 * World reads and writes in this class go through this method, so they target the overworld
	 * whatever dimension players are in.
	 */
	private ServerLevel level() {
		ServerLevel overworld = server.getLevel(Level.OVERWORLD);
		if (overworld == null) {
			throw new IllegalStateException("No overworld is loaded");
		}
		return overworld;
	}

	/**
	 * Uses the first player in the server's list. With no one online it throws, which becomes an
	 * error reply.
	 */
	private ServerPlayer firstPlayer() {
		if (server.getPlayerList().getPlayers().isEmpty()) {
			throw new IllegalStateException("Open a Minecraft world before using Scratch");
		}
		return server.getPlayerList().getPlayers().get(0);
	}

	/**
	 * Joins player entity ids with '|', sorted as strings rather than numbers: ids 12, 7 and 105
	 * give "105|12|7". An empty server gives an empty reply.
	 */
	private String playerIds() {
		return server.getPlayerList().getPlayers().stream()
			.map(player -> Integer.toString(player.getId()))
			.sorted()
			.reduce((left, right) -> left + "|" + right)
			.orElse("");
	}

	/**
	 * Floored block coordinates, while playerPosition below returns the exact doubles.
	 */
	private String entityPosition() {
		BlockPos position = firstPlayer().blockPosition();
		return position.getX() + "," + position.getY() + "," + position.getZ();
	}

	private String playerPosition() {
		ServerPlayer player = firstPlayer();
		return player.getX() + "," + player.getY() + "," + player.getZ();
	}

	/**
	 * Teleports every online player whose entity id equals the first value into the overworld,
	 * keeping their look angles. An id that matches no one does nothing and still succeeds. The id
	 * is floored, so "7.9" matches id 7. x, y and z are parsed before the loop, so bad numbers
	 * fail even when no player matches.
	 */
	private String setPlayerPosition(String arguments) {
		String[] values = arguments.split(",", 4);
		if (values.length != 4) {
			throw new IllegalArgumentException("entity.setPos requires id,x,y,z");
		}

		double x = number(values[1]);
		double y = number(values[2]);
		double z = number(values[3]);
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (player.getId() == integer(values[0])) {
				player.teleportTo(level(), x, y, z, Set.of(), player.getYRot(), player.getXRot(), false);
			}
		}
		return null;
	}

	/**
	 * Returns only the registry id of the block, such as "minecraft:stone", without its state
	 * properties.
	 */
	private String getBlock(String arguments) {
		int[] coordinate = coordinates(arguments, 3);
		BlockState state = level().getBlockState(new BlockPos(coordinate[0], coordinate[1], coordinate[2]));
		return ForgeRegistries.BLOCKS.getKey(state.getBlock()).toString();
	}

	/**
	 * Coordinates are floored, so "1.7" means block 1 and "-0.5" means block -1. The block id may
	 * leave out the "minecraft:" namespace.
	 */
	private String setBlock(String arguments) {
		String[] values = arguments.split(",", 4);
		if (values.length != 4) {
			throw new IllegalArgumentException("world.setBlock requires x,y,z,block");
		}

		BlockPos position = new BlockPos(integer(values[0]), integer(values[1]), integer(values[2]));
		Block block = block(values[3]);
		// Places the block's default state, with neighbour updates.
		level().setBlockAndUpdate(position, block.defaultBlockState());
		return null;
	}

	/**
	 * Fills the inclusive box between two corners, which may be given in either order.
	 */
	private String setBlocks(String arguments) {
		String[] values = arguments.split(",", 7);
		if (values.length != 7) {
			throw new IllegalArgumentException("world.setBlocks requires six coordinates and a block");
		}

		int minX = Math.min(integer(values[0]), integer(values[3]));
		int minY = Math.min(integer(values[1]), integer(values[4]));
		int minZ = Math.min(integer(values[2]), integer(values[5]));
		int maxX = Math.max(integer(values[0]), integer(values[3]));
		int maxY = Math.max(integer(values[1]), integer(values[4]));
		int maxZ = Math.max(integer(values[2]), integer(values[5]));
		// Computed in double so that large coordinate ranges cannot overflow int before the check.
		// Corners (0,0,0) and (31,31,31) give 32*32*32 = 32768, which is allowed; one more layer
		// is refused.
		double volume = ((double) maxX - minX + 1) * ((double) maxY - minY + 1) * ((double) maxZ - minZ + 1);
		if (volume > MAX_FILL_BLOCKS) {
			throw new IllegalArgumentException("Fill is limited to " + MAX_FILL_BLOCKS + " blocks");
		}

		// The block is resolved after the size check but before any change, so an unknown id
		// leaves the world untouched.
		BlockState state = block(values[6]).defaultBlockState();
		ServerLevel level = level();
		// Blocks are set one at a time with updates, so up to 32768 setBlockAndUpdate calls can
		// run in a single server task.
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				for (int z = minZ; z <= maxZ; z++) {
					level.setBlockAndUpdate(new BlockPos(x, y, z), state);
				}
			}
		}
		return null;
	}

	/**
	 * Captures the inclusive box between two corners, at most 32 blocks on each axis, into a
	 * template anchored at its minimum corner, and keeps it for pasteBlocks. The reply is
	 * "copied:XxYxZ"; for example, corners (5,60,5) and (2,62,5) give "copied:4x3x1".
	 */
	private String copyBlocks(String arguments) {
		int[] values = coordinates(arguments, 6);
		int minX = Math.min(values[0], values[3]);
		int minY = Math.min(values[1], values[4]);
		int minZ = Math.min(values[2], values[5]);
		// Differences are taken in long so that corners near the int limits cannot overflow.
		long sizeX = Math.abs((long) values[3] - values[0]) + 1;
		long sizeY = Math.abs((long) values[4] - values[1]) + 1;
		long sizeZ = Math.abs((long) values[5] - values[2]) + 1;
		long volume = sizeX * sizeY * sizeZ;
		if (sizeX > 32 || sizeY > 32 || sizeZ > 32 || volume > MAX_FILL_BLOCKS) {
			throw new IllegalArgumentException("Copy is limited to 32x32x32 blocks");
		}

		StructureTemplate template = new StructureTemplate();
		// The int casts lose nothing, because each size has already passed the 32 limit.
		Vec3i size = new Vec3i((int) sizeX, (int) sizeY, (int) sizeZ);
		// The false flag leaves entities out of the copy.
		template.fillFromWorld(level(), new BlockPos(minX, minY, minZ), size, false, List.of());
		copiedBlocks = template;
		copiedBlockSize = size;
		return "copied:" + sizeX + "x" + sizeY + "x" + sizeZ;
	}

	/**
	 * Pastes the last copy at x,y,z, turned by 0, 90, 180 or 270 degrees clockwise. The placement
	 * anchor is shifted so that, in every rotation, the footprint's minimum corner lands on x,y,z.
	 */
	private String pasteBlocks(String arguments) {
		if (copiedBlocks == null || copiedBlockSize == null) {
			throw new IllegalStateException("Use the copy blocks command first");
		}

		String[] values = arguments.split(",", 4);
		if (values.length != 4) {
			throw new IllegalArgumentException("world.pasteBlocks requires x,y,z,rotation");
		}

		// Values are floored, so "90.5" counts as 90. 270 maps to a counterclockwise quarter turn,
		// which equals three clockwise quarters. Other angles, including -90 and 360, are
		// rejected.
		Rotation rotation = switch (integer(values[3])) {
			case 0 -> Rotation.NONE;
			case 90 -> Rotation.CLOCKWISE_90;
			case 180 -> Rotation.CLOCKWISE_180;
			case 270 -> Rotation.COUNTERCLOCKWISE_90;
			default -> throw new IllegalArgumentException("Rotation must be 0, 90, 180, or 270");
		};

		BlockPos origin = new BlockPos(integer(values[0]), integer(values[1]), integer(values[2]));
		// Rotation turns the template about its anchor, which would push the footprint into
		// negative x or z. Example: a copy 4 long on x and 2 on z, turned 90 degrees, covers x
		// -1..0 and z 0..3 relative to the anchor. Moving the anchor +1 on x (size z minus 1)
		// makes it cover x..x+1 and z..z+3.
		BlockPos pivotAdjusted = switch (rotation) {
			case NONE -> origin;
			case CLOCKWISE_90 -> origin.offset(copiedBlockSize.getZ() - 1, 0, 0);
			case CLOCKWISE_180 -> origin.offset(copiedBlockSize.getX() - 1, 0, copiedBlockSize.getZ() - 1);
			case COUNTERCLOCKWISE_90 -> origin.offset(0, 0, copiedBlockSize.getX() - 1);
		};

		StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(rotation);
		// UPDATE_CLIENTS sends the changed blocks to clients. A false result from placeInWorld
		// becomes an error reply.
		boolean placed = copiedBlocks.placeInWorld(level(), pivotAdjusted, pivotAdjusted, settings, RandomSource.create(), Block.UPDATE_CLIENTS);
		if (!placed) {
			throw new IllegalStateException("The copied blocks could not be placed");
		}
		return null;
	}

	/**
	 * Creates any registered entity type at exact double coordinates in the overworld. If the type
	 * cannot be created this way, create returns null and the command fails.
	 */
	private String spawnEntity(String arguments) {
		String[] values = arguments.split(",", 4);
		if (values.length != 4) {
			throw new IllegalArgumentException("world.spawnEntity requires type,x,y,z");
		}

		Identifier id = resource(values[0]);
		EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
		if (type == null) {
			throw new IllegalArgumentException("Unknown entity: " + id);
		}

		Entity entity = type.create(level(), EntitySpawnReason.COMMAND);
		if (entity == null) {
			throw new IllegalArgumentException("Could not create entity: " + id);
		}

		// The position is set before addFreshEntity, so the entity joins the world at the
		// requested spot.
		entity.teleportTo(number(values[1]), number(values[2]), number(values[3]));
		level().addFreshEntity(entity);
		return null;
	}

	/**
	 * Overwrites one slot of any container block entity at x,y,z, not only chests. The slot must
	 * lie within that container's own size, so for a double chest only the addressed half is
	 * reachable. Counts are floored and raised to at least 1, so "0" or "-3" put one item.
	 */
	private String setChestItem(String arguments) {
		String[] values = arguments.split(",", 6);
		if (values.length != 6) {
			throw new IllegalArgumentException("world.setChestItem requires x,y,z,slot,item,count");
		}

		BlockEntity entity = level().getBlockEntity(new BlockPos(integer(values[0]), integer(values[1]), integer(values[2])));
		if (!(entity instanceof Container container)) {
			throw new IllegalArgumentException("No container at the requested position");
		}

		int slot = integer(values[3]);
		if (slot < 0 || slot >= container.getContainerSize()) {
			throw new IllegalArgumentException("Invalid container slot: " + slot);
		}

		Item item = ForgeRegistries.ITEMS.getValue(resource(values[4]));
		if (item == null) {
			throw new IllegalArgumentException("Unknown item: " + values[4]);
		}

		container.setItem(slot, new ItemStack(item, Math.max(1, integer(values[5]))));
		// setChanged marks the block entity as modified so the new contents are saved.
		container.setChanged();
		return null;
	}

	/**
	 * Empties every slot of the container at x,y,z. For a double chest only the addressed half is
	 * cleared, because connectedContainers is not used here.
	 */
	private String clearChest(String arguments) {
		int[] coordinate = coordinates(arguments, 3);
		BlockEntity entity = level().getBlockEntity(new BlockPos(coordinate[0], coordinate[1], coordinate[2]));
		if (!(entity instanceof Container container)) {
			throw new IllegalArgumentException("No container at the requested position");
		}

		for (int slot = 0; slot < container.getContainerSize(); slot++) {
			container.setItem(slot, ItemStack.EMPTY);
		}
		container.setChanged();
		return null;
	}

	/**
	 * Adds items the way a player inventory fills: first it tops up matching stacks in the chest
	 * and, for a double chest, its other half, then it fills empty slots with stacks no larger
	 * than the item's max size. Items that do not fit are dropped from the request and the reply
	 * is error:chest_full:<left>, which also fails a surrounding batch. Example: 100 cobblestone
	 * (max 64) into a chest holding one stack of 40 adds 24 to that stack, then puts 64 and 12
	 * into empty slots.
	 */
	private String addChestItem(String arguments) {
		String[] values = arguments.split(",", 5);
		if (values.length != 5) {
			throw new IllegalArgumentException("world.addChestItem requires x,y,z,item,count");
		}

		BlockPos position = new BlockPos(integer(values[0]), integer(values[1]), integer(values[2]));
		BlockEntity entity = level().getBlockEntity(position);
		if (!(entity instanceof Container container)) {
			throw new IllegalArgumentException("No container at the requested position");
		}

		Item item = ForgeRegistries.ITEMS.getValue(resource(values[3]));
		if (item == null) {
			throw new IllegalArgumentException("Unknown item: " + values[3]);
		}

		int remaining = Math.max(1, integer(values[4]));
		// The max stack size is read from a fresh stack of the item and compared with each
		// existing stack's count below.
		int maxStackSize = new ItemStack(item).getMaxStackSize();
		List<Container> containers = connectedContainers(position, container);
		for (Container current : containers) {
			for (int slot = 0; slot < current.getContainerSize() && remaining > 0; slot++) {
				ItemStack existing = current.getItem(slot);
				if (!existing.isEmpty() && existing.is(item)) {
					// Math.max(0, ...) stops an over-full existing stack from giving a negative
					// amount.
					int amount = Math.min(remaining, Math.max(0, maxStackSize - existing.getCount()));
					if (amount > 0) {
						// grow changes the stack in place, which updates the container's contents
						// without a setItem call.
						existing.grow(amount);
						remaining -= amount;
					}
				}
			}
		}

		// Empty slots are used only after matching stacks in every half have been topped up.
		for (Container current : containers) {
			for (int slot = 0; slot < current.getContainerSize() && remaining > 0; slot++) {
				if (current.getItem(slot).isEmpty()) {
					int amount = Math.min(remaining, maxStackSize);
					current.setItem(slot, new ItemStack(item, amount));
					remaining -= amount;
				}
			}
		}

		// Every half is marked changed, even one that was not touched.
		for (Container current : containers) {
			current.setChanged();
		}
		return remaining == 0 ? null : "error:chest_full:" + remaining;
	}

	/**
	 * Returns the chest and its other half for a double chest, or a one-element list otherwise.
	 * The neighbour is found from the block state: a LEFT half looks clockwise from its facing and
	 * a RIGHT half counterclockwise, so a LEFT chest facing north checks the block to its east.
	 * The addressed chest comes first in the list, so it fills first.
	 */
	private List<Container> connectedContainers(BlockPos position, Container container) {
		if (container instanceof ChestBlockEntity chest) {
			BlockState state = level().getBlockState(position);
			if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
				Direction facing = state.getValue(ChestBlock.FACING);
				Direction neighborDirection = state.getValue(ChestBlock.TYPE) == ChestType.LEFT
					? facing.getClockWise()
					: facing.getCounterClockWise();
				BlockEntity neighbor = level().getBlockEntity(position.relative(neighborDirection));
				// If the neighbouring block entity is not a container, the chest is treated as
				// single.
				return neighbor instanceof Container connected ? List.of(chest, connected) : List.of(chest);
			}
			return List.of(chest);
		}
		return List.of(container);
	}

	/**
	 * Builds a vanilla particle command from nine values: particle id, x y z, dx dy dz spread,
	 * speed and count, shown to all players in force mode. Each number is parsed and printed
	 * again, so only numeric text reaches the command string; the count is floored.
	 */
	private String spawnParticle(String arguments) {
		String[] values = arguments.split(",", 9);
		if (values.length != 9) {
			throw new IllegalArgumentException("world.spawnParticle requires nine values");
		}

		String particle = resource(values[0]).toString();
		String command = "particle " + particle
			+ " " + number(values[1]) + " " + number(values[2]) + " " + number(values[3])
			+ " " + number(values[4]) + " " + number(values[5]) + " " + number(values[6])
			+ " " + number(values[7]) + " " + integer(values[8]) + " force @a";
		executeMinecraftCommand(command);
		return null;
	}

	/**
	 * Shows a title and a subtitle to all players. With three values the third colours both lines;
	 * with four, the third colours the title and the fourth the subtitle.
	 */
	private String showTitle(String arguments) {
		String[] values = arguments.split(",", 4);
		if (values.length < 3) {
			throw new IllegalArgumentException("game.title requires title,subtitle,color");
		}

		String subtitleColor = values.length >= 4 ? values[3] : values[2];
		executeMinecraftCommand("title @a title " + textComponent(values[0], values[2]));
		executeMinecraftCommand("title @a subtitle " + textComponent(values[1], subtitleColor));
		return null;
	}

	/**
	 * Splits at the last comma, so the text may contain commas and the colour is whatever follows
	 * the final one. For example, "Score: 1,000,gold" shows "Score: 1,000" in gold.
	 */
	private String showActionbar(String arguments) {
		int split = arguments.lastIndexOf(',');
		if (split < 0) {
			throw new IllegalArgumentException("game.actionbar requires text,color");
		}

		executeMinecraftCommand("title @a actionbar "
			+ textComponent(arguments.substring(0, split), arguments.substring(split + 1)));
		return null;
	}

	/**
	 * Builds a JSON text component. The text is trimmed and has backslashes and double quotes
	 * escaped. The colour is lowercased and stripped of every character outside a-z and '_', so
	 * "Dark Red" becomes "darkred". Backslashes are escaped before quotes so the escapes added for
	 * quotes are not doubled.
	 */
	private static String textComponent(String text, String color) {
		String escaped = text.trim().replace("\\", "\\\\").replace("\"", "\\\"");
		String safeColor = color.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z_]", "");
		return "{\"text\":\"" + escaped + "\",\"color\":\"" + safeColor + "\"}";
	}

	/**
	 * Accepts clear, rain or thunder in any case, with surrounding spaces, and issues the vanilla
	 * weather command without a duration.
	 */
	private String changeWeather(String arguments) {
		switch (arguments.trim().toLowerCase(Locale.ROOT)) {
			case "clear" -> executeMinecraftCommand("weather clear");
			case "rain" -> executeMinecraftCommand("weather rain");
			case "thunder" -> executeMinecraftCommand("weather thunder");
			default -> throw new IllegalArgumentException("Unknown weather: " + arguments);
		}
		return null;
	}

	/**
	 * Sets every online player's game mode from a numeric id, which is floored first;
	 * GameType.byId decides which mode an id means.
	 */
	private String changeGameMode(String arguments) {
		GameType gameType = GameType.byId(integer(arguments));
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			player.setGameMode(gameType);
		}
		return null;
	}

	/**
	 * Difficulty comes from the floored numeric id through Difficulty.byId.
	 */
	private String changeDifficulty(String arguments) {
		server.setDifficulty(Difficulty.byId(integer(arguments)), true);
		return null;
	}

	/**
	 * Parsed as a long, so text such as "6000.5" fails instead of being floored as other numeric
	 * arguments here are.
	 */
	private String setTime(String arguments) {
		executeMinecraftCommand("time set " + Long.parseLong(arguments.trim()));
		return null;
	}

	/**
	 * Writes the ADVANCE_TIME rule on the overworld directly instead of going through a command.
	 */
	private String setDaylightCycle(String arguments) {
		boolean enabled = switch (arguments.trim().toLowerCase(Locale.ROOT)) {
			case "true", "on", "enable", "enabled" -> true;
			case "false", "off", "disable", "disabled" -> false;
			default -> throw new IllegalArgumentException("Daylight cycle must be true or false");
		};
		level().getGameRules().set(GameRules.ADVANCE_TIME, enabled, server);
		return null;
	}

	/**
	 * Floored block coordinates of the agent, in the same format as entity.getPos.
	 */
	private String agentPosition() {
		Entity agent = agent();
		BlockPos position = agent.blockPosition();
		return position.getX() + "," + position.getY() + "," + position.getZ();
	}

	/**
	 * Creates a chicken agent centred on the given block, facing yaw 0, and replaces any previous
	 * agent.
	 */
	private String summonAgent(String arguments) {
		int[] coordinate = coordinates(arguments, 3);
		replaceAgent("minecraft:chicken", coordinate[0] + 0.5, coordinate[1], coordinate[2] + 0.5, 0F);
		return null;
	}

	/**
	 * Moves the agent to the centre of the block and keeps its facing; no collision check is made.
	 */
	private String setAgentPosition(String arguments) {
		int[] coordinate = coordinates(arguments, 3);
		Entity agent = agent();
		agent.teleportTo(coordinate[0] + 0.5, coordinate[1], coordinate[2] + 0.5);
		return null;
	}

	/**
	 * Absolute facings use Minecraft yaw, where 0 faces south (+Z), 90 west, 180 north and 270
	 * east. Relative turns add to the current yaw without wrapping, so three "right" turns from 0
	 * give 270 and a fourth gives 360. Head rotation, and body rotation for Mob agents, follow the
	 * same yaw.
	 */
	private String rotateAgent(String arguments) {
		Entity agent = agent();
		float yaw = switch (arguments.trim().toLowerCase(Locale.ROOT)) {
			case "north" -> 180F;
			case "south" -> 0F;
			case "east" -> 270F;
			case "west" -> 90F;
			case "left" -> agent.getYRot() - 90F;
			case "right" -> agent.getYRot() + 90F;
			case "back" -> agent.getYRot() + 180F;
			default -> throw new IllegalArgumentException("Unknown facing: " + arguments);
		};

		agent.setYRot(yaw);
		agent.setYHeadRot(yaw);
		if (agent instanceof Mob mob) {
			mob.yBodyRot = yaw;
		}
		return null;
	}

	/**
	 * Moves by a relative offset through the entity's own collision movement (MoverType.SELF), so
	 * blocks stop it. Unlike stepForward, the result is not snapped to a block centre.
	 */
	private String moveAgent(String arguments) {
		String[] values = arguments.split(",", 3);
		if (values.length != 3) {
			throw new IllegalArgumentException("agent.move requires x,y,z");
		}

		agent().move(MoverType.SELF, new Vec3(number(values[0]), number(values[1]), number(values[2])));
		return null;
	}

	/**
	 * Works out one block forward from the yaw, rounding to a grid direction. Yaw 0 gives (0,+1),
	 * yaw 90 gives (-1,0), and yaw 45 rounds about -0.71 and 0.71 to (-1,+1), a diagonal step. The
	 * target is the centre of that block at the agent's current height.
	 */
	private String moveAgentForward(boolean jump) {
		Entity agent = agent();
		double radians = Math.toRadians(agent.getYRot());
		int stepX = (int) Math.round(-Math.sin(radians));
		int stepZ = (int) Math.round(Math.cos(radians));
		Vec3 forward = new Vec3(stepX, 0.0, stepZ);
		BlockPos currentBlock = agent.blockPosition();
		double targetX = currentBlock.getX() + stepX + 0.5;
		double targetZ = currentBlock.getZ() + stepZ + 0.5;

		// A plain step is a teleport after a 0.6 x 1.8 box is checked at the target. If that space
		// is blocked, the agent stays put and the command still succeeds.
		if (!jump) {
			// Motion is cleared first, so leftover velocity cannot carry the agent even when the
			// step is refused.
			agent.setDeltaMovement(Vec3.ZERO);
			if (!canAgentOccupy(agent, targetX, agent.getY(), targetZ)) {
				return null;
			}
			agent.teleportTo(targetX, agent.getY(), targetZ);
			agent.setDeltaMovement(Vec3.ZERO);
			return null;
		}

		// Give the agent a short forward hop, then snap it onto the destination block
		// once the jump has had time to land.
		UUID jumpingAgentId = agent.getUUID();
		// The starting position is kept so landAgent can fall back to it when the target is
		// blocked after the jump.
		double referenceX = agent.getX();
		double referenceY = agent.getY();
		double referenceZ = agent.getZ();
		Vec3 velocity = agent.getDeltaMovement();
		// Only an agent on the ground gets the upward 0.42; in the air its current vertical speed
		// is kept, so repeated jumps in mid-air do not add height.
		double verticalVelocity = agent.onGround() ? 0.42 : velocity.y;
		agent.setDeltaMovement(forward.x * 0.165, verticalVelocity, forward.z * 0.165);
		// The scheduler only waits 450 ms; the landing is posted back through server.execute so
		// world access stays on the server thread. The UUID is captured instead of the entity, so
		// an agent removed or replaced in the meantime is found missing at landing time.
		JUMP_LANDING_SCHEDULER.schedule(() -> {
			server.execute(() -> landAgent(jumpingAgentId, targetX, referenceY, targetZ, referenceX, referenceZ));
		}, 450, TimeUnit.MILLISECONDS);
		return null;
	}

	/**
	 * "attack_<type>" checks the agent's type first: "attack_blaze" requires minecraft:blaze and
	 * then fires exactly as "attack" does. take_block and place_block work only for an Enderman
	 * agent.
	 */
	private String useAgentAbility(String arguments) {
		Entity agent = agent();
		String ability = arguments.trim().toLowerCase(Locale.ROOT);
		if (ability.startsWith("attack_")) {
			String expectedType = "minecraft:" + ability.substring("attack_".length());
			String actualType = agentTypeId(agent);
			if (!actualType.equals(expectedType)) {
				throw new IllegalArgumentException("This attack requires a " + expectedType + " agent");
			}
			return useAgentAttack(agent);
		}

		return switch (ability) {
			case "attack" -> useAgentAttack(agent);
			case "take_block" -> takeBlockAsEnderman(agent);
			case "place_block" -> placeBlockAsEnderman(agent);
			default -> throw new IllegalArgumentException("Unknown agent ability: " + arguments);
		};
	}

	/**
	 * Picks a projectile by the agent's type id, spawns it just in front of the agent at eye
	 * height minus 0.1, and shoots it along the agent's horizontal facing. Agents that are not
	 * living entities, or whose type is not listed, make the command fail.
	 */
	private String useAgentAttack(Entity agent) {
		if (!(agent instanceof LivingEntity livingAgent)) {
			throw new IllegalArgumentException("This agent cannot use a projectile attack");
		}

		String typeId = agentTypeId(agent);
		Vec3 direction = agentForward(agent);
		Projectile projectile;
		float speed;
		switch (typeId) {
			case "minecraft:skeleton", "minecraft:stray" -> {
				projectile = new Arrow(level(), livingAgent, new ItemStack(Items.ARROW), null);
				speed = 2F;
			}
			case "minecraft:snow_golem" -> {
				projectile = new Snowball(level(), livingAgent, new ItemStack(Items.SNOWBALL));
				speed = 1.6F;
			}
			case "minecraft:blaze" -> {
				projectile = new SmallFireball(level(), livingAgent, direction);
				speed = 1.1F;
			}
			case "minecraft:ghast" -> {
				projectile = new LargeFireball(level(), livingAgent, direction, 1);
				speed = 1.1F;
			}
			case "minecraft:ender_dragon" -> {
				projectile = new DragonFireball(level(), livingAgent, direction);
				speed = 1.1F;
			}
			case "minecraft:llama" -> {
				// LlamaSpit needs a Llama owner, so the type-id match is followed by a class
				// check.
				if (!(livingAgent instanceof Llama llama)) {
					throw new IllegalArgumentException("The llama agent is unavailable");
				}
				projectile = new LlamaSpit(level(), llama);
				speed = 1.5F;
			}
			case "minecraft:wither" -> {
				projectile = new WitherSkull(level(), livingAgent, direction);
				speed = 1.1F;
			}
			case "minecraft:pillager", "minecraft:illusioner" -> {
				// Vanilla crossbow projectiles are arrows.
				projectile = new Arrow(level(), livingAgent, new ItemStack(Items.ARROW), null);
				speed = 2F;
			}
			default -> throw new IllegalArgumentException("This agent has no supported special attack: " + typeId);
		}

		// Spawn outside the hitbox so the projectile cannot immediately hit its own agent.
		double muzzleDistance = Math.max(0.8, agent.getBbWidth() * 0.5 + 0.35);
		// For a mob 0.6 wide the distance is max(0.8, 0.65) = 0.8 blocks; for one 4.0 wide it is
		// 2.35. The direction has no vertical part, so only x and z are offset.
		projectile.setPos(
			agent.getX() + direction.x * muzzleDistance,
			agent.getEyeY() - 0.1,
			agent.getZ() + direction.z * muzzleDistance);
		// shoot sets the velocity from the direction and speed; an inaccuracy of 0 adds no random
		// spread.
		projectile.shoot(direction.x, direction.y, direction.z, speed, 0F);
		level().addFreshEntity(projectile);
		return null;
	}

	/**
	 * Lifts the first carryable block in front of an Enderman agent into its hands and refuses
	 * when one is already carried. The state is read before removal and stored only after
	 * removeBlock succeeds, so a failed removal leaves both the world and the agent unchanged.
	 */
	private String takeBlockAsEnderman(Entity agent) {
		if (!(agent instanceof EnderMan enderman)) {
			throw new IllegalArgumentException("Only an Enderman agent can carry a block");
		}
		if (enderman.getCarriedBlock() != null) {
			throw new IllegalArgumentException("The Enderman agent is already carrying a block");
		}

		BlockPos target = findEndermanTakeTarget(enderman);
		if (target == null) {
			throw new IllegalArgumentException("There is no carryable block in front of the Enderman agent");
		}

		BlockState state = level().getBlockState(target);
		if (!level().removeBlock(target, false)) {
			throw new IllegalArgumentException("The block could not be lifted");
		}
		enderman.setCarriedBlock(state);
		return null;
	}

	/**
	 * Places the carried block one block ahead at foot level, only into a replaceable spot without
	 * a block entity. The carried block is cleared only after setBlock succeeds, so a failed
	 * placement keeps it in hand.
	 */
	private String placeBlockAsEnderman(Entity agent) {
		if (!(agent instanceof EnderMan enderman)) {
			throw new IllegalArgumentException("Only an Enderman agent can place a carried block");
		}

		BlockState carried = enderman.getCarriedBlock();
		if (carried == null) {
			throw new IllegalArgumentException("The Enderman agent is not carrying a block");
		}

		BlockPos target = endermanFrontPosition(enderman, 0);
		BlockState targetState = level().getBlockState(target);
		if (!targetState.canBeReplaced() || level().getBlockEntity(target) != null) {
			throw new IllegalArgumentException("The block in front of the Enderman agent cannot be replaced");
		}
		if (!level().setBlock(target, carried, Block.UPDATE_ALL)) {
			throw new IllegalArgumentException("The carried block could not be placed");
		}
		enderman.setCarriedBlock(null);
		return null;
	}

	/**
	 * Checks the block ahead at foot level, then one up, then one down. It returns the first that
	 * is not air, does not have the unbreakable destroy speed of -1, and has no block entity, so
	 * blocks such as chests are not lifted.
	 */
	private BlockPos findEndermanTakeTarget(EnderMan enderman) {
		for (int yOffset : new int[] {0, 1, -1}) {
			BlockPos target = endermanFrontPosition(enderman, yOffset);
			BlockState state = level().getBlockState(target);
			if (!state.isAir()
				&& state.getDestroySpeed(level(), target) >= 0
				&& level().getBlockEntity(target) == null) {
				return target;
			}
		}
		return null;
	}

	/**
	 * Adds the unit facing vector to the agent's exact position. At yaw 0 from x=10.5, z=3.5 it
	 * gives the block at z=4; at a diagonal yaw it can pick a diagonal block. y is the floored
	 * foot height plus yOffset.
	 */
	private BlockPos endermanFrontPosition(Entity agent, int yOffset) {
		Vec3 direction = agentForward(agent);
		return BlockPos.containing(
			agent.getX() + direction.x,
			Math.floor(agent.getY()) + yOffset,
			agent.getZ() + direction.z);
	}

	/**
	 * Unit vector of the agent's yaw in the horizontal plane, where yaw 0 faces +Z; yaw 90 gives
	 * (-1, 0, 0). Unlike moveAgentForward, it is not rounded to the grid.
	 */
	private static Vec3 agentForward(Entity agent) {
		double radians = Math.toRadians(agent.getYRot());
		return new Vec3(-Math.sin(radians), 0.0, Math.cos(radians)).normalize();
	}

	/**
	 * Registry id as text, or "minecraft:unknown" for an unregistered type, which matches none of
	 * the cases in the switches.
	 */
	private static String agentTypeId(Entity agent) {
		Identifier id = ForgeRegistries.ENTITY_TYPES.getKey(agent.getType());
		return id == null ? "minecraft:unknown" : id.toString();
	}

	/**
	 * Runs on the server thread after the jump delay and does nothing if the agent with that UUID
	 * is gone. Otherwise it finds the ground in the target column, starting from the jump's
	 * starting height. It teleports there if the box fits, else back to the start if that fits,
	 * and in every remaining case it clears velocity.
	 */
	private void landAgent(UUID jumpingAgentId, double targetX, double referenceY, double targetZ, double referenceX, double referenceZ) {
		Entity jumpingAgent = level().getEntity(jumpingAgentId);
		if (jumpingAgent == null || jumpingAgent.isRemoved()) {
			return;
		}

		double targetY = groundYAt(targetX, referenceY, targetZ);
		if (canAgentOccupy(jumpingAgent, targetX, targetY, targetZ)) {
			jumpingAgent.teleportTo(targetX, targetY, targetZ);
		} else if (canAgentOccupy(jumpingAgent, referenceX, referenceY, referenceZ)) {
			// The target was obstructed; land in the source block instead.
			jumpingAgent.teleportTo(referenceX, referenceY, referenceZ);
		}
		jumpingAgent.setDeltaMovement(Vec3.ZERO);
	}

	/**
	 * Tests a fixed 0.6 x 1.8 box, with its bottom at y, against the level's collisions, leaving
	 * the agent itself out. Larger skins are still tested with this player-sized box.
	 */
	private boolean canAgentOccupy(Entity agent, double x, double y, double z) {
		AABB playerSizedBounds = new AABB(
			x - AGENT_COLLISION_HALF_WIDTH,
			y,
			z - AGENT_COLLISION_HALF_WIDTH,
			x + AGENT_COLLISION_HALF_WIDTH,
			y + AGENT_COLLISION_HEIGHT,
			z + AGENT_COLLISION_HALF_WIDTH);
		return level().noCollision(agent, playerSizedBounds);
	}

	/**
	 * Scans the column downward from the reference height, capped at the world's top, and returns
	 * the top of the first block with a collision shape. Starting at y=64.0 over ground at y=63 it
	 * returns 64.0; if the block at 64 is itself solid it returns 65.0, so a jump can climb a
	 * one-block rise. An empty column keeps the reference height.
	 */
	private double groundYAt(double x, double referenceY, double z) {
		int blockX = (int) Math.floor(x);
		int blockZ = (int) Math.floor(z);
		int startY = Math.min((int) Math.floor(referenceY), level().getMaxY());
		for (int y = startY; y >= level().getMinY(); y--) {
			BlockPos position = new BlockPos(blockX, y, blockZ);
			if (!level().getBlockState(position).getCollisionShape(level(), position).isEmpty()) {
				return y + 1.0;
			}
		}
		return referenceY;
	}

	/**
	 * Swaps the agent for a new entity of the given type at the same position and yaw. The
	 * namespace defaults to "minecraft", so "blaze" means "minecraft:blaze".
	 */
	private String setAgentSkin(String arguments) {
		Entity current = agent();
		String id = arguments.trim().contains(":") ? arguments.trim() : "minecraft:" + arguments.trim();
		replaceAgent(id, current.getX(), current.getY(), current.getZ(), current.getYRot());
		return null;
	}

	/**
	 * Resolves the stored UUID in the overworld on every call. An agent that has been removed, or
	 * that the lookup cannot find, makes the command fail with an error reply.
	 */
	private Entity agent() {
		if (agentId == null) {
			throw new IllegalStateException("Use the summon agent block first");
		}
		Entity entity = level().getEntity(agentId);
		if (entity == null || entity.isRemoved()) {
			throw new IllegalStateException("The Scratch agent is no longer available");
		}
		return entity;
	}

	/**
	 * Creates the new entity before touching the old one, so an unknown or uncreatable type leaves
	 * the previous agent in place. The new agent is set up to stay where it is put: hovering types
	 * ignore gravity, it cannot be hurt, and it shows a fixed name. A Mob agent also has its AI
	 * off, all goals cleared and persistence required. The UUID is stored only after
	 * addFreshEntity.
	 */
	private void replaceAgent(String typeId, double x, double y, double z, float yaw) {
		EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(resource(typeId));
		if (type == null) {
			throw new IllegalArgumentException("Unknown agent skin: " + typeId);
		}
		Entity created = type.create(level(), EntitySpawnReason.COMMAND);
		if (created == null) {
			throw new IllegalArgumentException("Could not create agent skin: " + typeId);
		}

		// The previous agent is discarded before the new one is added, so one dispatcher keeps at
		// most one agent in the world.
		if (agentId != null) {
			Entity previous = level().getEntity(agentId);
			if (previous != null) {
				previous.discard();
			}
		}

		created.teleportTo(x, y, z);
		created.setYRot(yaw);
		created.setYHeadRot(yaw);
		created.setNoGravity(HOVERING_AGENT_TYPES.contains(agentTypeId(created)));
		created.setInvulnerable(true);
		created.setCustomName(Component.literal("MIDEREX Agent"));
		created.setCustomNameVisible(true);
		if (created instanceof Mob mob) {
			mob.setNoAi(true);
			mob.goalSelector.removeAllGoals(goal -> true);
			mob.targetSelector.removeAllGoals(goal -> true);
			mob.setPersistenceRequired();
		}
		level().addFreshEntity(created);
		agentId = created.getUUID();
	}

	/**
	 * Runs the vanilla enchant command on all players. The enchantment id may leave out its
	 * namespace, and the level is floored.
	 */
	private String giveEnchant(String arguments) {
		String[] values = arguments.split(",", 2);
		if (values.length != 2) {
			throw new IllegalArgumentException("giveEnchant requires enchantment,level");
		}
		executeMinecraftCommand("enchant @a " + resource(values[0]) + " " + integer(values[1]));
		return null;
	}

	/**
	 * Clears the inventory of each player that matchesPlayer accepts; broadcastChanges then pushes
	 * the emptied slots of the open menu to the client.
	 */
	private String clearPlayerInventory(String arguments) {
		String target = arguments.trim();
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (matchesPlayer(player, target)) {
				player.getInventory().clearContent();
				player.containerMenu.broadcastChanges();
			}
		}
		return null;
	}

	/**
	 * Gives each matched player a separate copy of the stack, because Inventory.add may shrink the
	 * stack it receives. Counts are floored and raised to at least 1.
	 */
	private String givePlayerItem(String arguments) {
		String[] values = arguments.split(",", 3);
		if (values.length != 3) {
			throw new IllegalArgumentException("player.giveItem requires player,item,count");
		}

		Item item = ForgeRegistries.ITEMS.getValue(resource(values[1]));
		if (item == null) {
			throw new IllegalArgumentException("Unknown item: " + values[1]);
		}

		ItemStack stack = new ItemStack(item, Math.max(1, integer(values[2])));
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (matchesPlayer(player, values[0].trim())) {
				player.getInventory().add(stack.copy());
			}
		}
		return null;
	}

	private static boolean matchesPlayer(ServerPlayer player, String target) {
		return "@a".equals(target)
			|| "all".equalsIgnoreCase(target)
			|| player.getName().getString().equals(target);
	}

	/**
	 * Broadcasts the raw text as a system message to all players, then echoes
	 * "event:chat:Scratch:<text>" to the sending connection only. The echo bypasses sendResponse,
	 * so it never carries a request id; a chat.post sent with an id also gets a separate "ok".
	 */
	private String postChat(WebSocket connection, String arguments) {
		server.getPlayerList().broadcastSystemMessage(Component.literal(arguments), false);
		responseSender.accept(connection, "event:chat:Scratch:" + arguments);
		return null;
	}

	/**
	 * Strips one leading '/' or '\', then either sets a boolean gamerule itself or runs the text
	 * as a server command with full permissions. Both paths return null, so the client sees
	 * success whatever the command itself reports.
	 */
	private String executeMinecraftCommand(String arguments) {
		String command = arguments.trim();
		if (command.startsWith("/") || command.startsWith("\\")) {
			command = command.substring(1);
		}
		// Checked before the vanilla dispatcher, so the rule names listed there, older names
		// included, are applied directly.
		if (setLegacyBooleanGameRule(command)) {
			return null;
		}
		CommandSourceStack source = server.createCommandSourceStack().withPermission(PermissionSet.ALL_PERMISSIONS);
		server.getCommands().performPrefixedCommand(source, command);
		return null;
	}

	/**
	 * Handles {@code gamerule <name> true|false} for boolean rules, accepting both
	 * the older and the current rule names.
	 */
	private boolean setLegacyBooleanGameRule(String command) {
		// Exactly three whitespace-separated words are needed. "gamerule doDaylightCycle false"
		// sets ADVANCE_TIME to false, while "gamerule keepInventory" (two words) or a non-boolean
		// value is passed on to the vanilla command.
		String[] values = command.trim().split("\\s+");
		if (values.length != 3 || !"gamerule".equalsIgnoreCase(values[0])) {
			return false;
		}

		boolean enabled;
		if ("true".equalsIgnoreCase(values[2])) {
			enabled = true;
		} else if ("false".equalsIgnoreCase(values[2])) {
			enabled = false;
		} else {
			return false;
		}

		// Rule names are matched with case, unlike the keyword "gamerule" and the value. An
		// unknown name returns false, so the vanilla command handles it.
		GameRule<Boolean> rule = switch (values[1]) {
			case "doDaylightCycle", "advanceTime" -> GameRules.ADVANCE_TIME;
			case "doWeatherCycle", "advanceWeather" -> GameRules.ADVANCE_WEATHER;
			case "doMobSpawning", "spawnMobs" -> GameRules.SPAWN_MOBS;
			case "keepInventory" -> GameRules.KEEP_INVENTORY;
			case "naturalRegeneration", "naturalHealthRegeneration" -> GameRules.NATURAL_HEALTH_REGENERATION;
			case "doInsomnia", "spawnPhantoms" -> GameRules.SPAWN_PHANTOMS;
			case "doPatrolSpawning", "spawnPatrols" -> GameRules.SPAWN_PATROLS;
			case "doTraderSpawning", "spawnWanderingTraders" -> GameRules.SPAWN_WANDERING_TRADERS;
			case "mobGriefing" -> GameRules.MOB_GRIEFING;
			case "sendCommandFeedback" -> GameRules.SEND_COMMAND_FEEDBACK;
			case "commandBlockOutput" -> GameRules.COMMAND_BLOCK_OUTPUT;
			case "logAdminCommands" -> GameRules.LOG_ADMIN_COMMANDS;
			default -> null;
		};
		if (rule == null) {
			return false;
		}

		// The rule is set on the overworld's rules.
		level().getGameRules().set(rule, enabled, server);
		return true;
	}

	/**
	 * Resolves a block id, adding the "minecraft" namespace when it is missing, and throws when
	 * the registry returns null.
	 */
	private static Block block(String rawId) {
		Identifier id = resource(rawId);
		Block block = ForgeRegistries.BLOCKS.getValue(id);
		if (block == null) {
			throw new IllegalArgumentException("Unknown block: " + id);
		}
		return block;
	}

	/**
	 * Adds "minecraft:" when the trimmed id has no colon, so "stone" becomes "minecraft:stone".
	 * tryParse returns null for malformed ids, such as ones with upper-case letters, and that
	 * becomes an error reply.
	 */
	private static Identifier resource(String rawId) {
		String normalized = rawId.trim().contains(":") ? rawId.trim() : "minecraft:" + rawId.trim();
		Identifier location = Identifier.tryParse(normalized);
		if (location == null) {
			throw new IllegalArgumentException("Invalid resource id: " + rawId);
		}
		return location;
	}

	/**
	 * Splits into exactly count parts. Because of the split limit, extra values end up in the last
	 * part and make its parse fail, while too few values fail the length check.
	 */
	private static int[] coordinates(String input, int count) {
		String[] values = input.split(",", count);
		if (values.length != count) {
			throw new IllegalArgumentException("Expected " + count + " coordinates");
		}

		int[] parsed = new int[count];
		for (int index = 0; index < count; index++) {
			parsed[index] = integer(values[index]);
		}
		return parsed;
	}

	/**
	 * Floors instead of truncating, so "-0.5" gives -1 and "2.9" gives 2. By Java's cast rules,
	 * values outside the int range are clamped to its limits.
	 */
	private static int integer(String value) {
		return (int) Math.floor(number(value));
	}

	/**
	 * Accepts anything Double.parseDouble accepts after trimming, including exponents such as
	 * "1e2". Other text throws NumberFormatException, which becomes an error reply.
	 */
	private static double number(String value) {
		return Double.parseDouble(value.trim());
	}

	/**
	 * Returns "unknown" for a null exception message and replaces CR and LF with spaces, so the
	 * reply stays a single line.
	 */
	private static String sanitize(String value) {
		return value == null ? "unknown" : value.replaceAll("[\\r\\n]", " ");
	}

	/**
	 * Splits "name(args)" at the first '(' and the final ')'. The name must not start at index 0,
	 * and the message must end with ')'. Arguments keep inner parentheses and spaces:
	 * "chat.post(hi (there))" gives name "chat.post" and arguments "hi (there)", while "setTime 5"
	 * and "(x)" are rejected.
	 */
	private record ParsedCommand(String name, String arguments) {
		static ParsedCommand parse(String input) {
			if (input == null) {
				return null;
			}
			int opening = input.indexOf('(');
			int closing = input.lastIndexOf(')');
			if (opening <= 0 || closing != input.length() - 1) {
				return null;
			}
			return new ParsedCommand(input.substring(0, opening).trim(), input.substring(opening + 1, closing));
		}
	}
}
