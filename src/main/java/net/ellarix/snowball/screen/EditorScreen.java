package net.ellarix.snowball.screen;

import com.artemis.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import de.matthiasmann.twl.Button;

import java.util.ArrayList;
import java.util.List;

import net.ellarix.snowball.EntityFactory;
import net.ellarix.snowball.Game;
import net.ellarix.snowball.LoadDialog;
import net.ellarix.snowball.SaveDialog;
import net.ellarix.snowball.components.NodeHolder;
import net.ellarix.snowball.components.SnowballDefHolder;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.config.BuildingNode;
import net.ellarix.snowball.config.CameraNode;
import net.ellarix.snowball.config.DecorationNode;
import net.ellarix.snowball.config.Level;
import net.ellarix.snowball.config.LevelNode;
import net.ellarix.snowball.config.ObstacleNode;
import net.ellarix.snowball.gui.BuildingFrame;
import net.ellarix.snowball.gui.CameraFrame;
import net.ellarix.snowball.gui.DecorationFrame;
import net.ellarix.snowball.gui.EntityPaletteFrame;
import net.ellarix.snowball.gui.LevelFrame;
import net.ellarix.snowball.gui.ObstacleFrame;
import net.ellarix.snowball.gui.Pointer;
import net.ellarix.snowball.gui.SnowballFrame;
import net.ellarix.snowball.gui.Widget;
import net.ellarix.snowball.screen.menu.MenuScreen;
import net.ellarix.snowball.systems.render.ShapeRenderer;

/**
 * Level editor. The level's objects are static entities that follow their nodes through
 * NodeHolderSystem and SnowballDefSystem, so every edit is made on the nodes. A touch that no
 * widget takes selects what lies under it, or pans the camera. BACK returns to the menu.
 */
public class EditorScreen extends Screen implements InputProcessor {
	private enum Kind {
		OBSTACLE, BUILDING, DECORATION
	}

	/** Hit radius of a ground or camera node, in world units. */
	private static final float NODE_RADIUS = 15;

	private Level mLevel;
	/** Every entity made here, the snowball first, so hide() can delete them. */
	private final List<Entity> mEntities = new ArrayList<Entity>();
	/** The palette callbacks do not say what they are for, so the kind last shown is kept. */
	private Kind mPaletteKind = Kind.OBSTACLE;

	private final Pointer mPointer = new Pointer();
	private ShapeRenderer mShapes;
	private GUI mGui;

	/**
	 * Opens the numbered level, or an empty one when its file does not load.
	 */
	public EditorScreen(Game game, int levelNumber) {
		super(game);
		mLevel = Level.loadFile("data/levels/" + levelNumber + ".lvl");
		if (mLevel == null) {
			mLevel = new Level();
		}
	}

	@Override
	public void update(float delta) {
		mPointer.update(delta, game.getCamera());
		mGui.mObstacleFrame.update();
		mGui.mBuildingFrame.update();
		mGui.mDecorationFrame.update();
		mGui.mSnowballFrame.update();
		mGui.mCameraFrame.update();
		mGui.mLevelFrame.update();
	}

	/**
	 * Draws the ground in white and the camera path in red, with a circle on every node.
	 */
	@Override
	public void render(SpriteBatch batch) {
		game.getCamera().apply(Gdx.graphics.getGL10());
		// Each segment is drawn on its own, as one strip holds at most 2000 vertices.
		for (int i = 0; i < mLevel.geometry.size(); ++i) {
			if (i > 0) {
				mShapes.renderLine(mLevel.geometry.get(i - 1).position, mLevel.geometry.get(i).position, 2, Color.WHITE);
			}
			mShapes.renderCircle(mLevel.geometry.get(i).position, NODE_RADIUS, Color.WHITE);
		}
		for (int i = 0; i < mLevel.camera.size(); ++i) {
			if (i > 0) {
				mShapes.renderLine(mLevel.camera.get(i - 1).position, mLevel.camera.get(i).position, 2, Color.RED);
			}
			mShapes.renderCircle(mLevel.camera.get(i).position, NODE_RADIUS, Color.RED);
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	/**
	 * The GUI goes in first, because the palette needs its GUI to fill itself. The camera starts
	 * on the snowball at zoom 1.
	 */
	@Override
	public void show() {
		Gdx.gl.glClearColor(0.4f, 0.4f, 0.5f, 1);
		mShapes = new ShapeRenderer();

		mGui = new GUI();
		game.getGUISystem().clear();
		game.getGUISystem().setWidget(mGui);

		setLevel(mLevel);
		game.getCamera().position.set(mLevel.snowball.position.x, mLevel.snowball.position.y, 0);
		game.getCamera().zoom = 1;
	}

	/**
	 * Leaves the shared world without the editor's entities.
	 */
	@Override
	public void hide() {
		removeEntities();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}

	/**
	 * Makes the entities that show the level. An entity whose type the config lacks is skipped.
	 */
	private void setLevel(Level level) {
		mLevel = level;
		game.getNodeHolderSystem().setLevel(level);

		Entity snowball = EntityFactory.createStaticSnowball(game.getWorld());
		snowball.getComponent(SnowballDefHolder.class).def = level.snowball;
		addEntity(snowball);

		for (ObstacleNode node : level.obstacles) {
			addObstacle(node);
		}
		for (BuildingNode node : level.buildings) {
			addBuilding(node);
		}
		for (DecorationNode node : level.decorations) {
			addDecoration(node);
		}
	}

	private Entity addObstacle(ObstacleNode node) {
		try {
			Entity e = EntityFactory.createStaticObstacle(game.getWorld(), node.type, node.size.x, node.size.y);
			e.getComponent(NodeHolder.class).obstacleNode = node;
			return addEntity(e);
		} catch (IllegalArgumentException ex) {
			Gdx.app.log("Snowball", "Warning: Unhandled obstacle type (" + node.type + ")");
			return null;
		}
	}

	private Entity addBuilding(BuildingNode node) {
		try {
			Entity e = EntityFactory.createStaticBuilding(game.getWorld(), node.type, node.size.x, node.size.y);
			e.getComponent(NodeHolder.class).buildingNode = node;
			return addEntity(e);
		} catch (IllegalArgumentException ex) {
			Gdx.app.log("Snowball", "Warning: Unhandled building type (" + node.type + ")");
			return null;
		}
	}

	private Entity addDecoration(DecorationNode node) {
		try {
			Entity e = EntityFactory.createStaticDecoration(game.getWorld(), node.type, node.size.x, node.size.y);
			e.getComponent(NodeHolder.class).decorationNode = node;
			return addEntity(e);
		} catch (IllegalArgumentException ex) {
			Gdx.app.log("Snowball", "Warning: Unhandled decoration type (" + node.type + ")");
			return null;
		}
	}

	private Entity addEntity(Entity e) {
		e.refresh();
		mEntities.add(e);
		return e;
	}

	private void removeEntities() {
		for (Entity e : mEntities) {
			e.delete();
		}
		mEntities.clear();
	}

	/**
	 * Hides and deselects every properties frame, so a hidden frame writes into no node.
	 */
	private void closeFrames() {
		mGui.mObstacleFrame.setVisible(false);
		mGui.mObstacleFrame.deselect();
		mGui.mBuildingFrame.setVisible(false);
		mGui.mBuildingFrame.deselect();
		mGui.mDecorationFrame.setVisible(false);
		mGui.mDecorationFrame.deselect();
		mGui.mSnowballFrame.setVisible(false);
		mGui.mSnowballFrame.deselect();
		mGui.mCameraFrame.setVisible(false);
		mGui.mCameraFrame.deselect();
		mGui.mLevelFrame.setVisible(false);
		mGui.mLevelFrame.deselect();
	}

	private void showPalette(Kind kind) {
		mPaletteKind = kind;
		if (kind == Kind.OBSTACLE) {
			mGui.mPalette.setObstacles(game.getConfig().obstacleData);
		} else if (kind == Kind.BUILDING) {
			mGui.mPalette.setBuildings(game.getConfig().buildingData);
		} else {
			mGui.mPalette.setDecorations(game.getConfig().decorationData);
		}
		mGui.mPalette.setVisible(true);
	}

	/**
	 * The file is saved as name.lvl in the folder the load dialog lists, whatever extension the
	 * name was given.
	 */
	private void save() {
		game.saveDialog.save(Gdx.files.getExternalStoragePath(), mLevel.name, new SaveDialog.FileSaveListener() {
			@Override
			public void onFileSelected(final FileHandle file) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						Level.saveFile(file.nameWithoutExtension(), mLevel);
					}
				});
			}
		});
	}

	/**
	 * The dialog answers on the UI thread, so the level is swapped on the game's thread.
	 */
	private void load() {
		game.loadDialog.load(Gdx.files.getExternalStoragePath(), new LoadDialog.FileLoadListener() {
			@Override
			public void onFileSelected(final FileHandle file) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						Level level = Level.loadFile(file);
						if (level != null) {
							closeFrames();
							mPointer.clearSelection();
							removeEntities();
							setLevel(level);
						}
					}
				});
			}
		});
	}

	private static boolean isUnder(Entity e, Vector2 point) {
		Spatial spatial = e.getComponent(Spatial.class);
		return Math.abs(point.x - spatial.getX()) <= spatial.getWidth() / 2
				&& Math.abs(point.y - spatial.getY()) <= spatial.getHeight() / 2;
	}

	/**
	 * Selects the topmost thing under the touch and opens its frame: nodes first, since they are
	 * small, then entities from the newest. Nothing under it pans the camera.
	 */
	private void select(Vector2 point) {
		for (LevelNode node : mLevel.geometry) {
			if (node.position.dst(point) <= NODE_RADIUS) {
				mPointer.selectLevelNode(node);
				return;
			}
		}
		for (CameraNode node : mLevel.camera) {
			if (node.position.dst(point) <= NODE_RADIUS) {
				mPointer.selectCameraNode(node);
				closeFrames();
				mGui.mCameraFrame.selectCamera(node);
				mGui.mCameraFrame.setVisible(true);
				return;
			}
		}
		for (int i = mEntities.size() - 1; i >= 0; --i) {
			Entity e = mEntities.get(i);
			if (isUnder(e, point)) {
				closeFrames();
				NodeHolder holder = e.getComponent(NodeHolder.class);
				if (holder == null) {
					mPointer.selectSnowball(mLevel.snowball);
					mGui.mSnowballFrame.selectSnowball(mLevel.snowball);
					mGui.mSnowballFrame.setVisible(true);
				} else if (holder.obstacleNode != null) {
					mPointer.selectObstacle(e);
					mGui.mObstacleFrame.selectEntity(e);
					mGui.mObstacleFrame.setVisible(true);
				} else if (holder.buildingNode != null) {
					mPointer.selectBuilding(e);
					mGui.mBuildingFrame.selectEntity(e);
					mGui.mBuildingFrame.setVisible(true);
				} else {
					mPointer.selectDecoration(e);
					mGui.mDecorationFrame.selectEntity(e);
					mGui.mDecorationFrame.setVisible(true);
				}
				return;
			}
		}
		mPointer.selectCamera(game.getCamera());
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK) {
			game.setScreen(new MenuScreen(game));
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		mPointer.start(x, y);
		select(mPointer.getWorldPosition(game.getCamera()));
		return true;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		mPointer.end(x, y);
		return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		mPointer.move(x, y);
		return true;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	/**
	 * Root widget: the frames, the palette on top of them, and a row of buttons at the bottom
	 * right. The palette's drags reach the level only through its callbacks.
	 */
	private class GUI extends Widget {
		private final ObstacleFrame mObstacleFrame = new ObstacleFrame();
		private final BuildingFrame mBuildingFrame = new BuildingFrame();
		private final DecorationFrame mDecorationFrame = new DecorationFrame();
		private final SnowballFrame mSnowballFrame = new SnowballFrame();
		private final CameraFrame mCameraFrame = new CameraFrame();
		private final LevelFrame mLevelFrame = new LevelFrame();
		private final EntityPaletteFrame mPalette = new EntityPaletteFrame();

		private final Button mObstacles = new Button("Obstacles");
		private final Button mBuildings = new Button("Buildings");
		private final Button mDecorations = new Button("Decorations");
		private final Button mEditLevel = new Button("Level");
		private final Button mSave = new Button("Save");
		private final Button mLoad = new Button("Load");
		private final Button mPreview = new Button("Preview");

		public GUI() {
			setTheme("");
			add(mLevelFrame);
			add(mCameraFrame);
			add(mSnowballFrame);
			add(mObstacleFrame);
			add(mBuildingFrame);
			add(mDecorationFrame);
			add(mPalette);
			for (Button b : new Button[] { mObstacles, mBuildings, mDecorations, mEditLevel, mSave, mLoad, mPreview }) {
				b.setTheme("/button");
				add(b);
			}

			mObstacles.addCallback(new Runnable() {
				@Override
				public void run() {
					showPalette(Kind.OBSTACLE);
				}
			});
			mBuildings.addCallback(new Runnable() {
				@Override
				public void run() {
					showPalette(Kind.BUILDING);
				}
			});
			mDecorations.addCallback(new Runnable() {
				@Override
				public void run() {
					showPalette(Kind.DECORATION);
				}
			});
			mEditLevel.addCallback(new Runnable() {
				@Override
				public void run() {
					closeFrames();
					mLevelFrame.selectLevel(mLevel);
					mLevelFrame.setVisible(true);
				}
			});
			mSave.addCallback(new Runnable() {
				@Override
				public void run() {
					save();
				}
			});
			mLoad.addCallback(new Runnable() {
				@Override
				public void run() {
					load();
				}
			});
			mPreview.addCallback(new Runnable() {
				@Override
				public void run() {
					game.setScreen(new LoadingScreen(game, mLevel));
				}
			});

			mPalette.setInsertCallback(new EntityPaletteFrame.InsertCallback() {
				/**
				 * The node is added to the level only when its entity could be made.
				 */
				@Override
				public Entity callback(String type, float x, float y, float width, float height) {
					Vector2 position = mPointer.screenToWorld(new Vector2(x, y), game.getCamera());
					Entity e;
					if (mPaletteKind == Kind.OBSTACLE) {
						ObstacleNode node = new ObstacleNode();
						node.type = type;
						node.position.set(position);
						node.size.set(width, height);
						e = addObstacle(node);
						if (e != null) mLevel.addObstacle(node);
					} else if (mPaletteKind == Kind.BUILDING) {
						BuildingNode node = new BuildingNode();
						node.type = type;
						node.position.set(position);
						node.size.set(width, height);
						e = addBuilding(node);
						if (e != null) mLevel.addBuilding(node);
					} else {
						DecorationNode node = new DecorationNode();
						node.type = type;
						node.position.set(position);
						node.size.set(width, height);
						e = addDecoration(node);
						if (e != null) mLevel.addDecoration(node);
					}
					return e;
				}
			});

			mPalette.setRemoveCallback(new EntityPaletteFrame.RemoveCallback() {
				@Override
				public void callback(Entity e) {
					// Only the node of the entity's kind is set; removing null changes nothing.
					NodeHolder holder = e.getComponent(NodeHolder.class);
					mLevel.removeObstacle(holder.obstacleNode);
					mLevel.removeBuilding(holder.buildingNode);
					mLevel.removeDecoration(holder.decorationNode);
					mEntities.remove(e);
					e.delete();
				}
			});

			mPalette.setMoveCallback(new EntityPaletteFrame.MoveCallback() {
				/**
				 * Moves the node, since NodeHolderSystem puts the entity back on it every pass.
				 */
				@Override
				public void callback(Entity e, Vector2 position) {
					Vector2 world = mPointer.screenToWorld(position, game.getCamera());
					NodeHolder holder = e.getComponent(NodeHolder.class);
					if (holder.obstacleNode != null) holder.obstacleNode.position.set(world);
					if (holder.buildingNode != null) holder.buildingNode.position.set(world);
					if (holder.decorationNode != null) holder.decorationNode.position.set(world);
				}
			});
		}

		@Override
		protected void layout() {
			// The first is rightmost, so the row reads Obstacles to Preview.
			layoutBottomRight(mPreview, mLoad, mSave, mEditLevel, mDecorations, mBuildings, mObstacles);
		}
	}
}
