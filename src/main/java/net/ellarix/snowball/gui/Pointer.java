/*
 * Tracks one pointer across a press, drag and release, and drags level-editor selections with it.
 * start resets state and clears the selection, and move and end accumulate the screen movement
 * since the last update. Once per frame, update turns that movement into world units through the
 * camera, applies it to the selected objects, adds its absolute size to totalMovement and zeroes
 * it. The camera and level or camera nodes shift by the world delta, while obstacles, buildings,
 * decorations and the snowball are placed at the pointer's world position. The two timers count
 * time held and time since release.
 */
package net.ellarix.snowball.gui;

import com.artemis.Entity;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

import net.ellarix.snowball.components.NodeHolder;
import net.ellarix.snowball.config.CameraNode;
import net.ellarix.snowball.config.LevelNode;
import net.ellarix.snowball.config.SnowballDef;

public class Pointer {
	
	/**
	 * True between start and end; only then does update move selections and advance timer.
	 */
	private boolean isActive;
	private float timer;
	private Vector2 startPos;
	private Vector2 curPos;
	/**
	 * Screen movement not yet consumed by update; reset to zero at the end of each update.
	 */
	private Vector2 movement;
	/**
	 * Sum of absolute per-frame movement since start: dragging 5 pixels right then 5 left gives x
	 * = 10, though the net movement is zero.
	 */
	private Vector2 totalMovement;
	private boolean isDoubleTap;
	private float inactiveTimer;
	
	
	// Selections for the level editor
	private Camera selectedCamera;
	private ArrayList<LevelNode> selectedNodes;
	private ArrayList<CameraNode> selectedCameraNodes;
	private Entity selectedObstacle;
	private Entity selectedBuilding;
	private Entity selectedDecoration;
	private SnowballDef selectedSnowball;
	
	
	public Pointer() {
		isActive = false;
		timer = 0;
		startPos = new Vector2();
		curPos = new Vector2();
		movement = new Vector2();
		totalMovement = new Vector2();
		isDoubleTap = false;
		inactiveTimer = 0;
		
		selectedCamera = null;
		selectedNodes = new ArrayList<LevelNode>();
		selectedCameraNodes = new ArrayList<CameraNode>();
		selectedObstacle = null;
		selectedBuilding = null;
		selectedDecoration = null;
		selectedSnowball = null;
	}
	
	/**
	 * Vectors are copied, and the selection lists are new lists holding the same node objects;
	 * totalMovement starts at zero.
	 */
	public Pointer(Pointer other) {
		isActive = other.isActive;
		timer = other.timer;
		startPos = other.startPos.cpy();
		curPos = other.curPos.cpy();
		movement = other.movement.cpy();
		totalMovement = new Vector2();
		inactiveTimer = other.inactiveTimer;
		
		selectedCamera = other.selectedCamera;
		selectedNodes = (ArrayList<LevelNode>) other.selectedNodes.clone();
		selectedCameraNodes = (ArrayList<CameraNode>) other.selectedCameraNodes.clone();
		selectedObstacle = other.selectedObstacle;
		selectedBuilding = other.selectedBuilding;
		selectedDecoration = other.selectedDecoration;
		selectedSnowball = other.selectedSnowball;
	}
	
	public Pointer cpy() {
		return new Pointer(this);
	}
	
	public float getTimer() {
		return timer;
	}
	
	public Vector2 getStartPosition() {
		return startPos;
	}
	
	/**
	 * Clears any selection, so select calls for this press must come after start.
	 */
	public void start(int x, int y) {
		startPos.x = x;
		startPos.y = y;
		curPos.x = x;
		curPos.y = y;
		movement.x = 0;
		movement.y = 0;
		totalMovement.x = 0;
		totalMovement.y = 0;
		timer = 0;
		isActive = true;
		inactiveTimer = 0;
		isDoubleTap = false;
		clearSelection();
	}
	
	/**
	 * The final movement is kept, but the pointer is now inactive, so the next update only adds it
	 * to totalMovement and does not move selections.
	 */
	public void end(int x, int y) {
		isActive = false;
		movement.x += x - curPos.x;
		movement.y += y - curPos.y;
		curPos.x = x;
		curPos.y = y;
	}
	
	public void move(int x, int y) {
		movement.x += x - curPos.x;
		movement.y += y - curPos.y;
		curPos.x = x;
		curPos.y = y;
	}
	
	public void update(float delta, Camera camera) {
		if(isActive) {
			timer += delta;
			Vector2 worldMovement = getWorldMovement(camera);
			Vector2 worldPos = getWorldPosition(camera);
			
			// Update the selected object based on movement and camera position
			
			// Camera
			if(selectedCamera != null) {
				// Subtracting moves the camera against the drag, so the scene follows the pointer.
				selectedCamera.position.x -= worldMovement.x;
				selectedCamera.position.y -= worldMovement.y;
			}
			
			// Nodes are offset by the world delta and keep their distance from the pointer; the
			// entity and snowball selections below jump to the pointer's world position instead.
			for(LevelNode node: selectedNodes) {
				node.position.add(worldMovement);
			}
			
			for(CameraNode node: selectedCameraNodes) {
				node.position.add(worldMovement);
			}
			
			if(selectedObstacle != null) {
				// Entities without a NodeHolder are skipped.
				NodeHolder nodeHolder = selectedObstacle.getComponent(NodeHolder.class);
				if(nodeHolder != null) {
					nodeHolder.obstacleNode.position.set(worldPos);
				}
			}
			
			if(selectedBuilding != null) {
				NodeHolder nodeHolder = selectedBuilding.getComponent(NodeHolder.class);
				if(nodeHolder != null) {
					nodeHolder.buildingNode.position.set(worldPos);
				}
			}
			
			if(selectedDecoration != null) {
				NodeHolder nodeHolder = selectedDecoration.getComponent(NodeHolder.class);
				if(nodeHolder != null) {
					nodeHolder.decorationNode.position.set(worldPos);
				}
			}
			
			if (selectedSnowball != null) {
				selectedSnowball.position.set(worldPos);
			}
			
		} else {
			inactiveTimer += delta;
		}
		// Runs in both branches, so movement recorded by end is counted too.
		totalMovement.add(Math.abs(movement.x), Math.abs(movement.y));
		movement.x = 0;
		movement.y = 0;
	}
	
	public void clearSelection() {
		selectedCamera = null;
		selectedNodes.clear();
		selectedCameraNodes.clear();
		selectedObstacle = null;
		selectedBuilding = null;
		selectedDecoration = null;
		selectedSnowball = null;
	}
	
	public boolean isActive() {
		return isActive;
	}
	
	/**
	 * Returns the live vector, not a copy; changing it changes the pointer.
	 */
	public Vector2 getPosition() {
		return curPos;
	}
	
	/**
	 * Works on a copy so curPos stays in screen coordinates.
	 */
	public Vector2 getWorldPosition(Camera camera) {
		return screenToWorld(curPos.cpy(), camera);
	}
	
	/**
	 * Overwrites and returns the given vector. Camera.unproject takes screen coordinates with a
	 * top-left origin, so y is flipped in world space.
	 */
	public Vector2 screenToWorld(Vector2 v, Camera camera) {
		Vector3 pos = new Vector3(v.x, v.y, 0);
		camera.unproject(pos);
		v.x = pos.x;
		v.y = pos.y;
		return v;
	}
	
	/**
	 * Unprojects the current and the previous screen point and subtracts them, so zoom and the y
	 * flip are applied. With a camera that maps one pixel to two world units, a 10-pixel drag
	 * yields 20.
	 */
	public Vector2 getWorldMovement(Camera camera) {
		Vector2 current = screenToWorld(curPos.cpy(), camera);
		Vector2 previous = screenToWorld(curPos.cpy().sub(movement), camera);
		return current.sub(previous);
	}
	
	/**
	 * Returns the live, not yet consumed movement vector.
	 */
	public Vector2 getDelta() {
		return movement;
	}
	
	public float getTime() {
		return timer;
	}
	
	public float getInactiveTime() {
		return inactiveTimer;
	}
	
	public void selectCamera(OrthographicCamera camera) {
		this.selectedCamera = camera;
	}
	
	public void selectLevelNode(LevelNode node) {
		this.selectedNodes.add(node);
	}
	
	public void selectCameraNode(CameraNode node) {
		this.selectedCameraNodes.add(node);
	}
	
	public void selectObstacle(Entity obs) {
		this.selectedObstacle = obs;
	}
	
	public void selectBuilding(Entity building) {
		this.selectedBuilding = building;
	}
	
	public void selectDecoration(Entity dec) {
		this.selectedDecoration = dec;
	}
	
	public void selectSnowball(SnowballDef snowball) {
		this.selectedSnowball = snowball;
	}
	
	public boolean hasSelection() {
		return (selectedCamera != null || selectedNodes.size() > 0 || selectedCameraNodes.size() > 0
				|| selectedObstacle != null || selectedBuilding != null || selectedDecoration != null
				|| selectedSnowball != null);
	}
	
	public void setDoubleTap(boolean isDoubleTap) {
		this.isDoubleTap = isDoubleTap;
	}
	
	public boolean isDoubleTap() {
		return isDoubleTap;
	}
	
	public ArrayList<LevelNode> getSelectedLevelNodes() {
		return selectedNodes;
	}
	
	public ArrayList<CameraNode> getSelectedCameraNodes() {
		return selectedCameraNodes;
	}
	
	public Entity getSelectedObstacle() {
		return selectedObstacle;
	}
	
	public Entity getSelectedBuilding() {
		return selectedBuilding;
	}
	
	public Entity getSelectedDecoration() {
		return selectedDecoration;
	}
	
	public Vector2 getTotalMovement() {
		return totalMovement;
	}
	
	public SnowballDef getSelectedSnowball() {
		return selectedSnowball;
	}
	
}
